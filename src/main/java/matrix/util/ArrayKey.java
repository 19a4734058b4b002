/*
 * Wraps an object array as a map key, comparing elements pairwise with equals and hashing once in
 * the constructor from each element's fixed-width hex hash.
 */
package matrix.util;

public class ArrayKey {

    private Object[] keys;
    private int hash;
    private static String zeros = "0000000";

    public ArrayKey (Object [] keys) {
        this.keys = keys;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            String s = Integer.toHexString(keys[i].hashCode());
            // left-pad each element hash to eight hex digits
            buffer.append(zeros.substring(s.length()-1)+s);
        }
        // The hash is fixed here, so later changes to the elements of the shared array are not
        // reflected in it.
        hash = buffer.toString().hashCode();
    }

    public boolean equals(Object o) {
        if (o instanceof ArrayKey) {
            Object [] os = ((ArrayKey)o).keys;
            if (os.length == keys.length) {
                for (int i = 0; i < keys.length; i++) {
                    if (!keys[i].equals(os[i]))
                        return false;
                }
                return true;
            }
        }
        return false;
    }

    public int hashCode () {
        return hash;
    }

}
