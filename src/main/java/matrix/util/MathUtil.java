package matrix.util;

/**
 * Utility math functions.
 */
public class MathUtil {
    /**
     * Normalize a float[3] vector.
     * @param vec the vector to normalize.
     */
    public static void normalize(float[] vec) {
	// Only the first three elements are used, so 4-element rows also work. A zero-length vector
	// yields 0/0, leaving NaN components.
	float d = (float)Math.sqrt(vec[0]*vec[0] + vec[1]*vec[1] +
				   vec[2]*vec[2]);
	vec[0] /= d;
	vec[1] /= d;
	vec[2] /= d;
    }


    /**
     * Calculate the dot product of two vectors.
     * @param vec1 the first vector
     * @param vec2 the second vector
     */
    public static float dot(float[] vec1, float[] vec2) {
	return vec1[0]*vec2[0] + vec1[1]*vec2[1] + vec1[2]*vec2[2];
    }

    /**
     * Compute the cross product of the two vectors.
     * @param x the first vector
     * @param y the second vector
     * @param z the cross product of the first and second
     */
    public static void cross(float[] x, float[] y, float[] z) {
	// z must be a different array from x and y, since z[0] is written before x[0] and y[0] are
	// read again for z[1].
	z[0] = x[1] * y[2] - x[2] * y[1];
	z[1] = x[2] * y[0] - x[0] * y[2];
	z[2] = x[0] * y[1] - x[1] * y[0];
    }

    /**
     * Calculate the determinant of a 3x3 matrix
     * @param matrix the matrix
     */
    public static float det(float matrix[][]) {
	// Uses only the upper-left 3x3 block, so 4x4 matrices can be passed directly.
	return matrix[0][0]*matrix[1][1]*matrix[2][2] +
	       matrix[0][1]*matrix[1][2]*matrix[2][0] +
	       matrix[0][2]*matrix[1][0]*matrix[2][1] -
	       matrix[0][0]*matrix[1][2]*matrix[2][1] -
	       matrix[0][1]*matrix[1][0]*matrix[2][2] -
	       matrix[0][2]*matrix[1][1]*matrix[2][0];
    }

    /**
     * Convert from an axis-angle representation to a matrix representation
     * of a transform (rotation only).
     * @param rot 4 element float array containing the axis-angle
     *	representation to convert to a matrix. Vector is normalized.
     * @param matrix 4x4 matrix that will hold the matrix representation
     *	of the transform
     */
    public static void axisAngleToMatrix(float rot[], float matrix[][]) {
	// The axis is copied so normalizing leaves the caller's rot unchanged; rot[3] is the angle in
	// radians.
	float vec[] = {rot[0], rot[1], rot[2]};
	normalize(vec);
	float s = (float) Math.sin(rot[3]);
	float c = (float) Math.cos(rot[3]);
	float t = 1.0f - c;

	// Row-vector layout: a vector multiplied on the left is rotated. Example: axis (0,0,1), angle
	// pi/2 gives s=1, c=0, so row 0 is (0,1,0) and x maps to y.
	matrix[0][0] = t * vec[0] * vec[0] + c;
	matrix[0][1] = t * vec[0] * vec[1] + s * vec[2];
	matrix[0][2] = t * vec[0] * vec[2] - s * vec[1];
	matrix[1][0] = t * vec[0] * vec[1] - s * vec[2];
	matrix[1][1] = t * vec[1] * vec[1] + c;
	matrix[1][2] = t * vec[1] * vec[2] + s * vec[0];
	matrix[2][0] = t * vec[0] * vec[2] + s * vec[1];
	matrix[2][1] = t * vec[1] * vec[2] - s * vec[0];
	matrix[2][2] = t * vec[2] * vec[2] + c;
	matrix[0][3] = matrix[1][3] = matrix[2][3] = 0.0f;
	matrix[3][0] = matrix[3][1] = matrix[3][2] = 0.0f;
	matrix[3][3] = 1.0f;
    }

    /**
     * Translate a matrix.
     * @param matrix the matrix to be translated
     * @param vec a vector to translate the matrix by
     */
    static public void translateMatrix(float[][] matrix, float[] vec) {
	// Translation lives in row 3, matching the row-vector convention of multVecMatrix.
	matrix[3][0] += vec[0];
	matrix[3][1] += vec[1];
	matrix[3][2] += vec[2];
    }

    /**
     * Get the translation factors from a matrix.
     * @param mat the matrix to get the translation from
     * @param vec the vector that receives the translation factors
     */
    static public void getTranslationFromMatrix(float[][] mat, float[] vec) {
        vec[0] = mat[3][0];
        vec[1] = mat[3][1];
        vec[2] = mat[3][2];
    }

    /**
     * Get the rotation factors from a matrix.
     * @param mat the matrix to get the rotational factors from.
     * @param rot the array of 4 floats that will get the rotational axis
     *  and angle.
     */
    static public void getRotationFromMatrix(float[][] mat,
						    float[] rot) {
	// Rows are orthonormalized, keeping row 0's direction first, to strip scale and shear before
	// the angle is read. Only the 3x3 part of t is used.
	float t[][] = new float[4][4];

	t[0][0] = mat[0][0];
	t[0][1] = mat[0][1];
	t[0][2] = mat[0][2];
	normalize(t[0]);

	float dot = dot(t[0], mat[1]);
	t[1][0] = mat[1][0] - dot * t[0][0];
	t[1][1] = mat[1][1] - dot * t[0][1];
	t[1][2] = mat[1][2] - dot * t[0][2];
	normalize(t[1]);

	dot = dot(t[0], mat[2]);
	float dot2 = dot(t[1], mat[2]);
	t[2][0] = mat[2][0] - dot * t[0][0] - dot2 * t[1][0];
	t[2][1] = mat[2][1] - dot * t[0][1] - dot2 * t[1][1];
	t[2][2] = mat[2][2] - dot * t[0][2] - dot2 * t[1][2];
	normalize(t[2]);

	// Negating all three rows flips the sign of a 3x3 determinant, turning a reflection into a
	// proper rotation.
	if (det(t) < 0.0f) {
	    t[0][0] *= -1.0f;
	    t[0][1] *= -1.0f;
	    t[0][2] *= -1.0f;
	    t[1][0] *= -1.0f;
	    t[1][1] *= -1.0f;
	    t[1][2] *= -1.0f;
	    t[2][0] *= -1.0f;
	    t[2][1] *= -1.0f;
	    t[2][2] *= -1.0f;
	}

	// For a rotation, trace = 1 + 2cos(angle); acos returns an angle in [0, pi]. A half-turn's
	// trace may round below -1, so it is held at -1.
	float trace = (t[0][0] + t[1][1] + t[2][2] - 1.0f) / 2.0f;
	rot[3] = (float) Math.acos(Math.max(-1.0f, trace));
	float sin = (float) (2.0 * Math.sin(rot[3]));
	// Under the layout of axisAngleToMatrix these differences equal 2*sin(angle)*axis, e.g.
	// t[1][2]-t[2][1] = 2*s*vec[0]. When sin is zero up to float rounding, a half-turn takes its
	// axis from the diagonal and angle 0 falls back to (0,1,0).
	if (Math.abs(sin) > 1e-6) {
	    rot[0] = (t[1][2] - t[2][1]) / sin;
	    rot[1] = (t[2][0] - t[0][2]) / sin;
	    rot[2] = (t[0][1] - t[1][0]) / sin;
	} else if (rot[3] > 1.0f) {
	    halfTurnAxis(t, rot);
	} else {
	    rot[0] = 0;
	    rot[1] = 1;
	    rot[2] = 0;
	}
    }

    /**
     * A half-turn's rotation part is 2*axis*axis^T - I, so the axis is read from the row of its
     * largest diagonal entry.
     */
    private static void halfTurnAxis(float[][] t, float[] rot) {
	int k = (t[0][0] >= t[1][1] && t[0][0] >= t[2][2]) ? 0 : (t[1][1] >= t[2][2] ? 1 : 2);
	float a = (float) Math.sqrt((t[k][k] + 1.0f) / 2.0f);
	for (int j = 0; j < 3; j++)
	    rot[j] = (j == k) ? a : (t[k][j] + t[j][k]) / (4.0f * a);
    }

    /**
     * Get the rotation factors from a matrix which is suppose to represent
     * a viewpoint.
     *
     * @param mat the matrix to get the rotation from
     * @param rot contains the rotational factors of the matrix
     */
    public static void getViewpointRotationFromMatrix(float[][] mat,
							     float[] rot) {
	float t[][] = new float[4][4];

	// Orthonormalization starts from row 2, so the viewing axis keeps its direction and rows 1 and
	// 0 are adjusted around it.
	t[2][0] = mat[2][0];
	t[2][1] = mat[2][1];
	t[2][2] = mat[2][2];
	normalize(t[2]);

	float dot = dot(t[2], mat[1]);
	t[1][0] = mat[1][0] - dot * t[2][0];
	t[1][1] = mat[1][1] - dot * t[2][1];
	t[1][2] = mat[1][2] - dot * t[2][2];
	normalize(t[1]);

	dot = dot(t[2], mat[0]);
	float dot2 = dot(t[1], mat[0]);
	t[0][0] = mat[0][0] - dot * t[2][0] - dot2 * t[1][0];
	t[0][1] = mat[0][1] - dot * t[2][1] - dot2 * t[1][1];
	t[0][2] = mat[0][2] - dot * t[2][2] - dot2 * t[1][2];
	normalize(t[0]);

	if (det(t) < 0.0f) {
	    t[0][0] *= -1.0f;
	    t[0][1] *= -1.0f;
	    t[0][2] *= -1.0f;
	    t[1][0] *= -1.0f;
	    t[1][1] *= -1.0f;
	    t[1][2] *= -1.0f;
	    t[2][0] *= -1.0f;
	    t[2][1] *= -1.0f;
	    t[2][2] *= -1.0f;
	}

	float trace = (t[0][0] + t[1][1] + t[2][2] - 1.0f) / 2.0f;
	rot[3] = (float) Math.acos(Math.max(-1.0f, trace));
	float sin = (float) (2.0 * Math.sin(rot[3]));
	if (Math.abs(sin) > 1e-6) {
	    rot[0] = (t[1][2] - t[2][1]) / sin;
	    rot[1] = (t[2][0] - t[0][2]) / sin;
	    rot[2] = (t[0][1] - t[1][0]) / sin;
	} else if (rot[3] > 1.0f) {
	    halfTurnAxis(t, rot);
	} else {
	    rot[0] = 0;
	    rot[1] = 1;
	    rot[2] = 0;
	}
    }

    /**
     * Multiply a Matrix against another Matrix and get the result.
     * @param a the first matrix
     * @param b the second matrix
     * @param res the first matrix postmultiplied by the second
     */
    public static void multMatrixMatrix(float[][] a,
					       float[][] b,
					       float[][] res) {
	// res must not be a or b, because results already written would be read back as inputs. The
	// fourth column is assumed to be (0,0,0,1) and is rewritten as such.
	res[0][0] = a[0][0] * b[0][0] + a[0][1] * b[1][0] + a[0][2] * b[2][0];
	res[0][1] = a[0][0] * b[0][1] + a[0][1] * b[1][1] + a[0][2] * b[2][1];
	res[0][2] = a[0][0] * b[0][2] + a[0][1] * b[1][2] + a[0][2] * b[2][2];
	res[1][0] = a[1][0] * b[0][0] + a[1][1] * b[1][0] + a[1][2] * b[2][0];
	res[1][1] = a[1][0] * b[0][1] + a[1][1] * b[1][1] + a[1][2] * b[2][1];
	res[1][2] = a[1][0] * b[0][2] + a[1][1] * b[1][2] + a[1][2] * b[2][2];
	res[2][0] = a[2][0] * b[0][0] + a[2][1] * b[1][0] + a[2][2] * b[2][0];
	res[2][1] = a[2][0] * b[0][1] + a[2][1] * b[1][1] + a[2][2] * b[2][1];
	res[2][2] = a[2][0] * b[0][2] + a[2][1] * b[1][2] + a[2][2] * b[2][2];
	// Translation row: a's translation is rotated by b, then b's translation is added.
	res[3][0] = a[3][0] * b[0][0] + a[3][1] * b[1][0] + a[3][2] * b[2][0] +
		    b[3][0];
	res[3][1] = a[3][0] * b[0][1] + a[3][1] * b[1][1] + a[3][2] * b[2][1] +
		    b[3][1];
	res[3][2] = a[3][0] * b[0][2] + a[3][1] * b[1][2] + a[3][2] * b[2][2] +
		    b[3][2];
	res[0][3] = res[1][3] = res[2][3] = 0.0f;
	res[3][3] = 1.0f;
    }

    /**
     * Multiply the vector (as a row vector, including translation) by the
     * matrix to get the result
     * @param matrix the right side of the multiplication
     * @param vec the left side (gets overwritten by the result)
     */
    public static void multVecMatrix(float[][] matrix, float[] vec) {
	// The temporary keeps all three inputs intact until every component is computed, since vec is
	// both input and output.
	float[] res = new float[3];

	res[0] = (vec[0] * matrix[0][0] + vec[1] * matrix[1][0] +
		  vec[2] * matrix[2][0] + matrix[3][0]);
	res[1] = (vec[0] * matrix[0][1] + vec[1] * matrix[1][1] +
		  vec[2] * matrix[2][1] + matrix[3][1]);
	res[2] = (vec[0] * matrix[0][2] + vec[1] * matrix[1][2] +
		  vec[2] * matrix[2][2] + matrix[3][2]);

	vec[0] = res[0];
	vec[1] = res[1];
	vec[2] = res[2];
    }

    /**
     * @param matrix the matrix that a row vector will be multiplied by the
     *	left.
     * @param vec the vector that gets the multiplication result back.
     */
    static public void multDirMatrix(float[][] matrix, float[] vec) {
	// Unlike multVecMatrix, row 3 is not added, so only rotation and scale apply to the direction.
	float[] res = new float[3];

	res[0] = (vec[0] * matrix[0][0] + vec[1] * matrix[1][0] +
		  vec[2] * matrix[2][0]);
	res[1] = (vec[0] * matrix[0][1] + vec[1] * matrix[1][1] +
		  vec[2] * matrix[2][1]);
	res[2] = (vec[0] * matrix[0][2] + vec[1] * matrix[1][2] +
		  vec[2] * matrix[2][2]);

	vec[0] = res[0];
	vec[1] = res[1];
	vec[2] = res[2];
    }

    /**
     * Set the matrix to an identity matrix.
     * @param matrix the matrix to be converted to an identity matrix
     */
    public static void setToIdentityMatrix(float[][] matrix) {
        matrix[0][0] = matrix[1][1] = matrix[2][2] = matrix[3][3] = 1.0f;
        matrix[0][1] = matrix[0][2] = matrix[0][3] = 0.0f;
        matrix[1][0] = matrix[1][2] = matrix[1][3] = 0.0f;
        matrix[2][0] = matrix[2][1] = matrix[2][3] = 0.0f;
        matrix[3][0] = matrix[3][1] = matrix[3][2] = 0.0f;
    }

    /**
     * Put a shout array as 16 floats into a 4x4 matrix.
     * @param shout the shout to copy into a matrix
     * @param matrix the matrix to receive the elements of the shout
     */
    public static void shoutToMatrix(float shout[], float matrix[][]) {
	// Row-major: shout[4*r + c] goes to matrix[r][c], so the translation is shout[12..14].
	matrix[0][0] = shout[0];
	matrix[0][1] = shout[1];
	matrix[0][2] = shout[2];
	matrix[0][3] = shout[3];
				    
	matrix[1][0] = shout[4];
	matrix[1][1] = shout[5];
	matrix[1][2] = shout[6];
	matrix[1][3] = shout[7];
				    
	matrix[2][0] = shout[8];
	matrix[2][1] = shout[9];
	matrix[2][2] = shout[10];
	matrix[2][3] = shout[11];
				    
	matrix[3][0] = shout[12];
	matrix[3][1] = shout[13];
	matrix[3][2] = shout[14];
	matrix[3][3] = shout[15];
    }

    /**
     * Log a float[3] displaying its values.
     * @param name the name of the array to be displayed
     * @param a the float array to display
     */
    public static void logVec(String name, float a[]) {
	System.out.println(name + " " + a[0] + " " + a[1] + " " + a[2]);
    }

    /**
     * Log a float[4] displaying its values.
     * @param name the name of the array to be displayed
     * @param a the float array to display
     */
    public static void logRot(String name, float a[]) {
	System.out.println(name + " " + a[0] + " " + a[1] + " " + a[2] +
			   " " + a[3]);
    }

    /**
     * Log a float double array matrix displaying its values.
     * @param name the name of the matrix array to be displayed
     * @param a the float[][] array to display
     */
    public static void logMat(String name, float a[][]) {
	System.out.println(name + "\t" + a[0][0] + " " + a[0][1] + " " + a[0][2] + " " + a[0][3]);
	System.out.println("\t" + a[1][0] + " " + a[1][1] + " " + a[1][2] + " " + a[1][3]);
	System.out.println("\t" + a[2][0] + " " + a[2][1] + " " + a[2][2] + " " + a[2][3]);
	System.out.println("\t" + a[3][0] + " " + a[3][1] + " " + a[3][2] + " " + a[3][3]);
    }

} // class MathUtil
