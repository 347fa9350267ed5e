package melriren.anime.tattoos;

public class AudioService {
    /** The playback states the audio service broadcasts, by name. */
    public enum PlaybackState {
        Paused
    }
}
