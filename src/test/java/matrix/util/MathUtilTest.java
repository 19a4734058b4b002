/*
 * Exercises MathUtil's 4x4 float matrix helpers: axis-angle rotations are written into a matrix
 * and read back, a rotation and a translation are composed and applied to row vectors, and cross
 * product, dot product and determinant are checked against hand-computed values.
 */
package matrix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilTest {

  /**
   * Tolerance for results that go through trigonometry; values copied straight out of a matrix are
   * compared with zero tolerance.
   */
  static final float E = 1e-5f;

  /** An axis-angle rotation goes into a matrix and comes back out, scale stripped. */
  @Test
  public void rotationSurvivesMatrixRoundTrip() {
    // Axis (1, 2, 2) has length 3, so the expected read-back axis is (1/3, 2/3, 2/3) with the
    // angle 0.7 unchanged.
    float[] rot = { 1, 2, 2, 0.7f };
    float[][] m = new float[4][4];
    MathUtil.axisAngleToMatrix(rot, m);
    assertArrayEquals("caller's axis kept", new float[] { 1, 2, 2, 0.7f }, rot, 0);
    // Doubling the upper 3x3 block adds a uniform scale that both readers must remove.
    for (int r = 0; r < 3; r++)
      for (int c = 0; c < 3; c++)
        m[r][c] *= 2;
    float[] back = new float[4];
    MathUtil.getRotationFromMatrix(m, back);
    assertArrayEquals(new float[] { 1 / 3f, 2 / 3f, 2 / 3f, 0.7f }, back, E);
    MathUtil.getViewpointRotationFromMatrix(m, back);
    assertArrayEquals(new float[] { 1 / 3f, 2 / 3f, 2 / 3f, 0.7f }, back, E);
  }

  /** A half-turn has no sine to divide by: both readers take its axis from the diagonal. */
  @Test
  public void halfTurnKeepsItsAxis() {
    float[][] axes = { { 1 / 3f, 2 / 3f, 2 / 3f }, { -0.6f, 0, 0.8f }, { 1, 0, 0 } };
    for (float[] a : axes) {
      float[][] m = new float[4][4];
      MathUtil.axisAngleToMatrix(new float[] { a[0], a[1], a[2], (float) Math.PI }, m);
      float[] back = new float[4];
      MathUtil.getRotationFromMatrix(m, back);
      // At a half-turn an axis and its negation give the same rotation, so s takes whichever sign
      // the reader returned before comparing.
      float s = Math.signum(back[0] * a[0] + back[1] * a[1] + back[2] * a[2]);
      assertArrayEquals(new float[] { s * a[0], s * a[1], s * a[2], (float) Math.PI }, back, E);
      MathUtil.getViewpointRotationFromMatrix(m, back);
      assertArrayEquals(new float[] { s * a[0], s * a[1], s * a[2], (float) Math.PI }, back, E);
    }
  }

  @Test
  public void rowVectorsAreRotatedThenTranslated() {
    float[][] rot = new float[4][4], move = new float[4][4], both = new float[4][4];
    MathUtil.axisAngleToMatrix(new float[] { 0, 0, 1, (float) Math.PI / 2 }, rot);
    MathUtil.setToIdentityMatrix(move);
    MathUtil.translateMatrix(move, new float[] { 10, 20, 30 });
    // With row vectors, rot then move means p is turned a quarter-turn about z and then shifted:
    // (1,0,0) becomes (0,1,0), and adding (10,20,30) gives (10,21,30).
    MathUtil.multMatrixMatrix(rot, move, both);

    float[] p = { 1, 0, 0 };
    MathUtil.multVecMatrix(both, p);
    assertArrayEquals(new float[] { 10, 21, 30 }, p, E);
    float[] d = { 1, 0, 0 };
    MathUtil.multDirMatrix(both, d);
    assertArrayEquals("directions ignore translation", new float[] { 0, 1, 0 }, d, E);
    float[] t = new float[3];
    MathUtil.getTranslationFromMatrix(both, t);
    assertArrayEquals(new float[] { 10, 20, 30 }, t, 0);

    float[] s = new float[16];
    for (int i = 0; i < 16; i++)
      s[i] = i;
    float[][] m = new float[4][4];
    // Filling s with 0 to 15 exposes the layout: m[1][2] is 6 = 4*1+2 and m[3][1] is 13 = 4*3+1,
    // so the 16 values fill the rows in order.
    MathUtil.shoutToMatrix(s, m);
    assertEquals(6, m[1][2], 0);
    assertEquals(13, m[3][1], 0);
  }

  @Test
  public void crossDeterminantAndNoRotation() {
    float[] z = new float[3];
    MathUtil.cross(new float[] { 1, 0, 0 }, new float[] { 0, 1, 0 }, z);
    assertArrayEquals(new float[] { 0, 0, 1 }, z, 0);
    MathUtil.cross(new float[] { 1, 2, 3 }, new float[] { 4, 5, 6 }, z);
    // (1,2,3)x(4,5,6) = (2*6-3*5, 3*4-1*6, 1*5-2*4) = (-3, 6, -3), and the dot product below is
    // 4+10+18 = 32.
    assertArrayEquals(new float[] { -3, 6, -3 }, z, 0);
    assertEquals(32, MathUtil.dot(new float[] { 1, 2, 3 }, new float[] { 4, 5, 6 }), 0);

    // Expanding along the first row gives 2*(3*4-2*1) + 1*(1*1-3*1) = 20 - 2 = 18; swapping the
    // first two rows flips the sign to -18.
    assertEquals(18, MathUtil.det(new float[][] { { 2, 0, 1 }, { 1, 3, 2 }, { 1, 1, 4 } }), 0);
    assertEquals(-18, MathUtil.det(new float[][] { { 1, 3, 2 }, { 2, 0, 1 }, { 1, 1, 4 } }), 0);

    float[][] id = new float[4][4];
    MathUtil.setToIdentityMatrix(id);
    float[] rot = new float[4];
    MathUtil.getRotationFromMatrix(id, rot);
    // With no rotation the reader reports angle zero about the y axis rather than a zero axis.
    assertArrayEquals(new float[] { 0, 1, 0, 0 }, rot, 0);
  }
}
