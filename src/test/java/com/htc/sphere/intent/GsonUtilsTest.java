/*
 * Robolectric tests that an Intent written to JSON with GsonUtils' Gson and read back keeps its
 * action, data, type, component, flags, package and typed extras, a nested Intent among them.
 */
package com.htc.sphere.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsonUtilsTest {

    @Test
    public void intentSurvivesJsonRoundTrip() {
        Intent inner = new Intent("inner.ACTION").putExtra("who", "inner");
        // Each extra has a different type; typed getters such as getIntExtra return the default
        // when the stored type differs, so each value must come back with its own type.
        Intent intent = new Intent("com.htc.cover.closed", Uri.parse("content://call_log/calls"))
                .setComponent(new ComponentName("com.htc.dotmatrix", "com.htc.dotmatrix.EventService"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("name", "Alice")
                .putExtra("state", true)
                .putExtra("count", 3)
                .putExtra("when", 1234567890123L)
                .putExtra("level", 0.5)
                .putExtra("parcel_intent", inner);
        // setType alone would clear the data, so data and type are set together.
        intent.setDataAndType(intent.getData(), "vnd.android.cursor.dir/calls");

        Gson gson = GsonUtils.getGson();
        Intent back = gson.fromJson(gson.toJson(intent), Intent.class);

        assertEquals("com.htc.cover.closed", back.getAction());
        assertEquals(intent.getData(), back.getData());
        assertEquals("vnd.android.cursor.dir/calls", back.getType());
        assertEquals(intent.getComponent(), back.getComponent());
        // Only FLAG_ACTIVITY_NEW_TASK was added, so the flags are compared exactly.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, back.getFlags());
        assertEquals("Alice", back.getStringExtra("name"));
        assertTrue(back.getBooleanExtra("state", false));
        assertEquals(3, back.getIntExtra("count", 0));
        assertEquals(1234567890123L, back.getLongExtra("when", 0));
        // A delta of 0 means 0.5 must come back exactly.
        assertEquals(0.5, back.getDoubleExtra("level", 0), 0);
        Intent innerBack = back.getParcelableExtra("parcel_intent");
        assertEquals("inner.ACTION", innerBack.getAction());
        assertEquals("inner", innerBack.getStringExtra("who"));
    }

    @Test
    public void packageIsKept() {
        // Only the package is set, with no component, so the package has to survive on its own.
        Intent intent = new Intent("com.htc.intent.action.dotviewgame_launch").setPackage("com.example.game");
        Gson gson = GsonUtils.getGson();
        assertEquals("com.example.game", gson.fromJson(gson.toJson(intent), Intent.class).getPackage());
    }
}
