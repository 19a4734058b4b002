/*
 * Declares a class whose main method does nothing when run.
 */
package sydeno.vrserviceprocessor.galleryservice.streamreceiver;

public class IP {

    public static void main(String[] args) {
    }

}
