/*
 * Holds a mutable audio codec name, ULAW by default, matched against supported format description
 * prefixes.
 */
package sydeno.vrserviceprocessor.galleryservice.streamtransmitter;

public class ChosenAudioCodec {

    public String codec;

    ChosenAudioCodec(){codec="ULAW";}
    ChosenAudioCodec(String name){codec=name;}

    public void setName(String name){codec=name;}
    public String getName(){return codec;}
}
