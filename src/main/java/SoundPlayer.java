/*
 * Plays one sound at a time through a single shared MMAPI Player and wraps device vibration.
 * setDisplay must run first: it stores the Display used by vibrate and creates the instance
 * registered as listener on each new player. play refuses to start while a player is held, and
 * playerUpdate clears that player when playback stops, ends or fails, letting the next play
 * through.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener {
    private static SoundPlayer instance;
    private static boolean enabled = true;
    private static boolean vibrateEnabled = true;
    private static Player player;
    private static Display display;

    public static final void setEnabled(boolean on) {
        enabled = on;
    }

    public static final void setVibrateEnabled(boolean on) {
        vibrateEnabled = on;
    }

    public static final void setDisplay(Display d) {
        display = d;
        new SoundPlayer();
    }

    private SoundPlayer() {
        instance = this;
    }

    private static int lowWord(int qualified) {
        return qualified & 0xFFFF;
    }

    private static int highWord(int qualified) {
        return qualified >> 16;
    }

    /**
     * Unknown types yield an empty type string.
     */
    private static String mimeType(int t) {
        String mime = "";
        switch (t) {
        case 2:
            mime = "audio/midi";
            break;
        case 10:
            mime = "audio/x-wav";
            break;
        case 9:
            mime = "audio/mpeg";
            break;
        }
        return mime;
    }

    private static Player createPlayer(int resource, int t) {
        Player result = null;
        InputStream is = null;
        try {
            is = ResourceLoader.openStream(resource, t);
            result = Manager.createPlayer(is, mimeType(resource));
            result.addPlayerListener(instance);
        } catch (Exception ex) {
            result = null;
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static final synchronized void play(int sound, int loopCount) {
        if (!enabled) {
            return;
        }
        if (sound == -1) {
            return;
        }
        if (player != null) {
            return;
        }
        Player pl = null;
        stop();
        // A sound id packs two 16-bit values: the high word goes to createPlayer's first argument,
        // which also selects the MIME type, and the low word to the second; (2 << 16) | 5 opens
        // with 2 and 5 as audio/midi.
        int tag = lowWord(sound);
        int t = highWord(sound);
        pl = createPlayer(t, tag);
        try {
            if (pl != null) {
                // A loop count of 0 keeps the player's default.
                if (loopCount != 0) {
                    pl.setLoopCount(loopCount);
                }
                pl.prefetch();
                pl.setMediaTime(0);
                pl.start();
                player = pl;
            }
        } catch (Exception ex) {
            pl.close();
            player = null;
        }
    }

    public final void playerUpdate(final Player pl, final String message, final Object obj) {
        // Events are matched by reference against the listener constants and one string literal.
        if ((message == STOPPED) || (message == "stoppedAtTime") || (message == END_OF_MEDIA)
                || (message == ERROR)) {
            if (player != null) {
                player = null;
            }
            try {
                pl.deallocate();
            } catch (Exception ex) {
            }
            try {
                pl.close();
            } catch (Exception ex) {
            }
        }
    }

    public static final void vibrate(int length) {
        if (vibrateEnabled) {
            try {
                // Any exception, including one from a display never set, is swallowed.
                display.vibrate(length);
            } catch (Exception ex) {
            }
        }
    }

    public static final void stop() {
        if (player != null) {
            // player ends null even if close throws.
            try {
                player.close();
                player = null;
            } catch (Exception ex) {
            }
            player = null;
        }
    }

    public static final boolean isPlaying() {
        return (player != null) && (player.getState() == Player.STARTED);
    }
}
