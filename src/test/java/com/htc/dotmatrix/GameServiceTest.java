package com.htc.dotmatrix;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {
    private final Phone mPhone = new Phone();
    private Messenger mService;

    /** A game played by the test: its messenger keeps GameService's replies as "what/arg1". */
    private static final class Game {
        final String mName;
        final List<String> mGot = new ArrayList<>();
        final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mGot.add(msg.what + "/" + msg.arg1);
            }
        });

        Game(String name) {
            mName = name;
        }
    }

    /** Sends a request as the game and returns the replies of the next 250 ms. */
    private List<String> send(Game game, int what) throws Exception {
        game.mGot.clear();
        Message msg = Message.obtain(null, what);
        msg.getData().putString(GameService.GAME_ID, game.mName);
        msg.replyTo = game.mMessenger;
        mService.send(msg);
        mPhone.wait(Duration.ofMillis(250));
        return game.mGot;
    }

    private static List<String> replies(String... replies) {
        return Arrays.asList(replies);
    }

    @Test
    public void repliesToRegisterResumePauseAndUnregister() throws Exception {
        mPhone.context().bindService(new Intent(Phone.ACTION_GAME_SERVICE).setPackage(mPhone.context().getPackageName()),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        mService = new Messenger(service);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
        mPhone.settle();
        Game a = new Game("com.game.A"), b = new Game("com.game.B");
        assertEquals(replies("102/4"), send(new Game(""), 1));
        assertEquals(replies("101/0"), send(a, 1));
        assertEquals(replies("107/2"), send(a, 3)); // not on top
        mPhone.top(a.mName);
        assertEquals(replies("106/0"), send(a, 3));
        assertEquals(replies(), send(a, 3)); // already the current game

        send(b, 1);
        mPhone.top(b.mName);
        a.mGot.clear();
        assertEquals(replies("106/0"), send(b, 3));
        assertEquals(replies("105/1"), a.mGot); // replaced
        b.mGot.clear();
        assertEquals(replies(), send(a, 4)); // a game that is not current pauses:
        assertEquals(replies(), b.mGot); // the current game on top stays current
        assertEquals(replies(), send(b, 4)); // still on top: stays current, and is watched
        mPhone.top(a.mName);
        mPhone.wait(Duration.ofMillis(200));
        assertEquals(replies("108/0"), b.mGot); // left the top: paused

        assertEquals(replies("106/0"), send(a, 3));
        assertEquals(replies("108/0"), send(a, 2)); // unregistering the current game pauses it
        assertEquals(replies(), send(a, 3));
    }
}
