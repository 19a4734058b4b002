/*
 * Holds each session's gallery service data under its session ID, and a gallery home port starting
 * at 9000; every method is synchronized, so threads sharing one instance see consistent values.
 */
package sydeno.vrserviceprocessor;

import java.util.Hashtable;

import sydeno.vrserviceprocessor.galleryservice.GalleryServiceData;

/**
 * Class that has access to services metadata (gallery service data)
 */
public class ServicesData {

    Hashtable GalleryData = new Hashtable();

    private int GalleryHomePort = 9000;

    public ServicesData() {
    }

    public synchronized GalleryServiceData getGalleryServiceData(String sessionID) {
        if (GalleryData.get(sessionID) == null) {
            return null;

        } else
            return (GalleryServiceData) GalleryData.get(sessionID);

    }

    /**
     * A second entry for the same session ID replaces the first.
     */
    public synchronized void putGalleryServiceData(GalleryServiceData gsd) {
        String sessionID = gsd.getsessionID();
        if (GalleryData.get(sessionID) != null) {

            GalleryData.remove(sessionID);
            GalleryData.put(sessionID, gsd);
        } else {
            GalleryData.put(sessionID, gsd);
        }
    }

    public synchronized void setGalleryServiceHomePort() {
        // Each call raises the port by 10, for example 9000 to 9010.
        GalleryHomePort = GalleryHomePort + 10;
    }

    public synchronized void setGalleryServiceHomePort(int Port) {
        this.GalleryHomePort = Port;
    }

    public synchronized int getGalleryServiceHomePort() {
        return GalleryHomePort;
    }
}
