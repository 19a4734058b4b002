/*
 * Holds a mutable video codec name, JPEG by default, matched against supported format description
 * prefixes.
 */
package sydeno.vrserviceprocessor.galleryservice.streamtransmitter;

public class ChosenVideoCodec {

    public String codec;

    ChosenVideoCodec(){codec="JPEG";}
    ChosenVideoCodec(String name){codec=name;}

    public void setName(String name){codec=name;}
    public String getName(){return codec;}

}
