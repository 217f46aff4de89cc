/*
 * Builds each cover image, feeds it the same calls its callers make, and reads the result in one
 * of two ways. grid() turns the current mImgDotMatrix into strings, one character per dot. paint()
 * runs draw() once on a Canvas that records each dot-sized rectangle's colour. Time moves forward
 * only through the main looper: idle() advances it, and show() alternates 16 ms steps with a
 * paint, the way the screen draws frames. The animation tests also count paint() calls as frames,
 * because the arrows step forward as they are drawn.
 */
package com.htc.dotmatrix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each cover image, given its input, draws it on the dot grid. Dots are read as one character
 * each: '.' background, '#' icon colour, 'w' text (white), 'r' red, 'g' green, 'c' cyan, 'y'
 * yellow, '0'-'4' the arrow codes 9000-9004 (resolved to colours only when painted).
 */
@RunWith(RobolectricTestRunner.class)
public class DotImagesTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private static char dot(int value) {
        // The arrow codes map to digits by their offset from FIRST_ARROW, so FIRST_ARROW + 2 reads
        // as '2'.
        if (value >= DotImage.FIRST_ARROW && value <= DotImage.FIFTH_ARROW) {
            return (char) ('0' + value - DotImage.FIRST_ARROW);
        }
        // The position of a value in this list picks its letter in ".#wrgcy". Any other value
        // becomes '?', so an unexpected colour shows up in the failing string.
        int i = Arrays.asList(DotImage.sBackgroundColor, DotImage.sIconColor, DotImage.sTextColor,
                Color.RED, Color.GREEN, Color.CYAN, Color.YELLOW).indexOf(value);
        return i < 0 ? '?' : ".#wrgcy".charAt(i);
    }

    private static String[] grid(DotImage image) {
        // Gives mRowSize rows, each as long as that row's array.
        String[] rows = new String[image.mRowSize];
        for (int r = 0; r < rows.length; r++) {
            StringBuilder row = new StringBuilder();
            for (int value : image.mImgDotMatrix[r]) {
                row.append(dot(value));
            }
            rows[r] = row.toString();
        }
        return rows;
    }

    /** Rows r0..r1 of the grid. */
    private static String[] rows(DotImage image, int r0, int r1) {
        // The end index of copyOfRange is exclusive, hence r1 + 1. rows(image, 7, 22) gives 16
        // rows.
        return Arrays.copyOfRange(grid(image), r0, r1 + 1);
    }

    /** Paints the image once, as the screen would, and returns the colour painted on each dot. */
    private static int[][] paint(DotImage image) {
        // Dots that are never painted stay 0. A later rectangle on the same dot overwrites an
        // earlier one.
        int[][] painted = new int[image.mRowSize][image.mColSize];
        image.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                // Only rectangles exactly one dot in size are counted, so larger fills such as
                // backgrounds are ignored. The rectangle's top and left divided by the dot's
                // height and width give its row and column.
                if (right - left == DotImage.sDotPixelWidth && bottom - top == DotImage.sDotPixelHeight) {
                    painted[(int) top / DotImage.sDotPixelHeight][(int) left / DotImage.sDotPixelWidth] = paint.getColor();
                }
            }
        });
        return painted;
    }

    private static int rgb(int color) {
        // Drops the alpha byte, so a painted 0xFF00E676 compares equal to 0x00E676.
        return color & 0xFFFFFF;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by this much and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screen (Robolectric draws no window): a frame every 16 ms for the given time. */
    private static void show(DotImage image, long millis) {
        // The frame count is rounded up. For 3000 ms that is 188 frames, advancing the clock 3008
        // ms in all.
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            paint(image);
        }
    }

    @Test
    public void notificationIconsAreCentredInTheirColours() {
        // rows, columns and colours of everything each image lights
        assertEquals("14-23 8-18 r", extent(new MisscallImage(mContext)));
        assertEquals("17-21 8-18 #", extent(new VoicemailImage(mContext)));
        assertEquals("15-23 8-18 #", extent(new MessageImage(mContext)));
        assertEquals("15-22 8-18 #", extent(new EmailImage(mContext)));
        assertEquals("14-24 10-16 #", extent(new SpeaknowImage(mContext)));
    }

    private static String extent(DotImage image) {
        String[] g = grid(image);
        // 99 and -1 are starting values that any lit dot replaces. A blank image would give "99--1
        // 99--1 ".
        int r0 = 99, r1 = -1, c0 = 99, c1 = -1;
        StringBuilder colours = new StringBuilder();
        for (int r = 0; r < g.length; r++) {
            for (int c = 0; c < g[r].length(); c++) {
                char ch = g[r].charAt(c);
                if (ch != '.') {
                    r0 = Math.min(r0, r);
                    // Rows are scanned in increasing order, so the last lit row seen is the bottom
                    // one, and no min or max is needed.
                    r1 = r;
                    c0 = Math.min(c0, c);
                    c1 = Math.max(c1, c);
                    if (colours.indexOf(String.valueOf(ch)) < 0) {
                        colours.append(ch);
                    }
                }
            }
        }
        return r0 + "-" + r1 + " " + c0 + "-" + c1 + " " + colours;
    }

    @Test
    public void batteryFillsPerStartedTenthRedWhenLowGreenWhileChargingAndKeepsShiftArrows() {
        BatteryImage battery = new BatteryImage(mContext);
        battery.showShiftArrow(true);  // CoverService marks the arrows before the level arrives
        // At 45% five fill columns light up, one for each tenth that has been started. The fill is
        // red in LOW_BATTERY mode.
        battery.updateBatteryImg(BatteryImage.BatteryMode.LOW_BATTERY, 45);
        assertArrayEquals(new String[] {
                "........w.w.www.w.w........",  // 45%
                "........w.w.w.....w........",
                "........www.www..w.........",
                "..........w...w.w..........",
                "..........w.www.w.w........",
                "...........................",
                "...........................",
                "...........................",
                "...........................",
                "......##############.......",
                "...#..#............#...#...",
                "..#...#.rrrrr......##...#..",
                ".#....#.rrrrr......##....#.",
                "..#...#.rrrrr......##...#..",
                "...#..#............#...#...",
                "......##############......."},
                rows(battery, 7, 22));
        battery.updateBatteryImg(BatteryImage.BatteryMode.CHARGING, 100);
        // Charging at 100% lights all ten fill columns in green.
        assertEquals(".#....#.gggggggggg.##....#.", grid(battery)[19]);
        String[] shown = grid(battery);
        // a tap on the battery, as CoverService plays it: the percentage gives way to the dismiss hint
        battery.resetImgDotMatrixValue();
        battery.setShowCapacity(false);
        battery.initDotImage();
        battery.drawDismissHintArrow(11, 13, 9000);
        battery.setOnlyDismissflag();
        battery.showHintAnimation();
        assertEquals(".............0.............", grid(battery)[11]);
        show(battery, 3000);
        // Once the hint has played for 3 seconds, the grid is the same as before the tap.
        assertArrayEquals(shown, grid(battery));
    }

    @Test
    public void musicShowsTheButtonOfItsStateTheSideMarksAndLowBattery() {
        MusicImage music = new MusicImage(mContext);
        music.showPlayMode(false);  // playing: the pause button
        assertArrayEquals(new String[] {
                ".#..#..#...##.##...#..#..#.",
                ".#.##.##...##.##...##.##.#.",
                ".#######...##.##...#######.",
                ".#.##.##...##.##...##.##.#.",
                ".#..#..#...##.##...#..#..#."}, rows(music, 17, 21));
        // Row 2 stays blank while playing, so no low-battery mark is shown.
        assertEquals("...........................", grid(music)[2]);
        music.showPauseMode(true);  // paused: the play button, and the low battery mark
        assertEquals(".#######....###....#######.", grid(music)[19]);
        // The paused state draws the play button's wedge in row 19 and the red low-battery mark in
        // row 2.
        assertEquals("........##......rr#........", grid(music)[2]);
        music.showNoControlMode(false, true);
        assertEquals("...........##.##...........", grid(music)[19]);
        music.drawStopBtn();
        assertEquals("...........#####...........", grid(music)[19]);
    }

    @Test
    public void weatherShowsItsConditionAndTheTemperature() {
        WeatherImage weather = new WeatherImage(mContext);
        // -12 is drawn as digits in white, and the rain drops are cyan.
        weather.updateWeatherImg(WeatherImage.getWeatherCondMapping(12), -12, true);  // rain, -12 C
        assertArrayEquals(new String[] {
                ".....###...................",
                "...######...............w..",
                "...#######........w.www..ww",
                "..#########.......w...w..w.",
                "..#########..ww...w.www..ww",
                "...#######........w.w......",
                "..................w.www....",
                "...c..c..c.................",
                "..c..c..c.................."}, rows(weather, 15, 23));
        // With false as the last argument, every dot is blank.
        weather.updateWeatherImg(WeatherImage.getWeatherCondMapping(0), 20, false);
        for (String row : grid(weather)) {
            assertEquals("...........................", row);
        }
    }

    @Test
    public void incomingCallShowsAHandsetPerSimUnderAnswerArrowsThenDeclineArrows() {
        // The answer arrows (codes 0-2) are drawn above the two handsets.
        IncomingCallImage dual = new IncomingCallImage(mContext, 1);
        assertArrayEquals(new String[] {
                "......0.............0......",
                ".....0.0...........0.0.....",
                "....0.1.0.........0.1.0....",
                ".....1.1...........1.1.....",
                "....1.2.1.........1.2.1....",
                ".....2.2...........2.2.....",
                "....2...2.........2...2....",
                "...........................",
                "...........................",
                "...ggggggg.......ggggggg...",
                "..ggggggggg.....ggggggggg..",
                "..ggg...ggg.....ggg...ggg..",
                "..ggg...ggg.....ggg...ggg..",
                "...........................",
                ".......w...........www.....",
                ".......w.............w.....",
                ".......w...........www.....",
                ".......w...........w.......",
                ".......w...........www....."}, rows(dual, 0, 18));
        // Dot (4, 6) holds code 2, which is painted in the answer colour.
        assertEquals(0x00E676, rgb(paint(dual)[4][6]));  // answer colour
        // The 63 further paints, with no time passing, are enough to move to the decline arrows.
        for (int frame = 1; frame < 64; frame++) {  // two passes of the animation
            paint(dual);
        }
        String[] declining = grid(dual);
        assertEquals("...........................", declining[0]);
        // The decline arrows sit below the handsets, in rows 21-23, and are upside down compared
        // with the answer arrows.
        assertEquals("....1.2.1.........1.2.1....", declining[21]);
        assertEquals("....0.1.0.........0.1.0....", declining[23]);
        assertEquals(0xFF5252, rgb(paint(dual)[21][6]));  // decline colour

        // Mode 4 draws one wide handset and a single arrow, centred.
        IncomingCallImage outgoing = new IncomingCallImage(mContext, 4);
        String[] g = grid(outgoing);
        assertEquals("........###########........", g[9]);
        assertEquals("...........................", g[4]);
        assertEquals("...........1.2.1...........", g[21]);
    }

    @Test
    public void alertImagesPaintSnoozeArrowsThenTheDismissCrossAndArrows() {
        CalendarImage calendar = new CalendarImage(mContext);
        calendar.updateDate(25);
        assertEquals(".......#..###.###..#.......", grid(calendar)[6]);
        int answer = 0x00E676, decline = 0xFF5252;
        for (DotImage alert : new DotImage[] {new AlarmImage(mContext), new TimerImage(mContext),
                new TaskImage(mContext), calendar}) {
            // The class name is used as the failure message, so it shows which of the four images
            // broke. Every alert image holds code 0 at dot (16, 13) while snoozing.
            assertEquals(alert.getClass().getSimpleName(), '0', grid(alert)[16].charAt(13));
            int[][] painted = paint(alert);
            assertEquals(answer, rgb(painted[16][13]));
            assertEquals(answer, rgb(painted[22][13]));
            for (int frame = 1; frame < 64; frame++) {
                paint(alert);
            }
            String[] g = grid(alert);
            // substring(9, 18) takes columns 9-17, the width of the cross. Row 4 holds its two
            // arms and row 8 its crossing point.
            assertEquals("r.......r", g[4].substring(9, 18));
            assertEquals("....r....", g[8].substring(9, 18));
            painted = paint(alert);
            // After the 63 paints, rows 20 and 26 of column 13 are painted in the decline colour.
            assertEquals(decline, rgb(painted[26][13]));
            assertEquals(decline, rgb(painted[20][13]));
        }
    }

    @Test
    public void volumeBarLightsUpToTheVolume() {
        VolumeImage volume = new VolumeImage(mContext);
        // Lit dots are told apart by this resource colour. Every other colour counts as dark.
        int light = mContext.getColor(com.htc.dotmatrix.R.color.volumebar_foreground_general);
        volume.updateVolImage(AudioManager.STREAM_MUSIC, VolumeImage.ModeType.NORMAL, 5, 15);
        // A volume of 5 out of 15 lights five dots in row 15, starting at column 3.
        assertEquals("...lllll...................", bar(paint(volume)[15], light));
        volume.updateVolImage(AudioManager.STREAM_MUSIC, VolumeImage.ModeType.NORMAL, 15, 15);
        // Full volume lights columns 3-23 of row 16.
        assertEquals("...lllllllllllllllllllll...", bar(paint(volume)[16], light));
    }

    private static String bar(int[] row, int light) {
        StringBuilder s = new StringBuilder();
        for (int color : row) {
            s.append(color == light ? 'l' : '.');
        }
        return s.toString();
    }

    @Test
    public void voiceRecorderShowsMinutesAndSeconds() {
        VoiceRecorderImage recorder = new VoiceRecorderImage(mContext);
        // 7 minutes 42 seconds is 462000 ms, and it is drawn as 07:42.
        recorder.updateProgress((7 * 60 + 42) * 1000L);
        assertArrayEquals(new String[] {
                "....###.###...#.#.###......",
                "....#.#...#...#.#...#......",
                "....#.#...#.#.###.###......",
                "....#.#...#.....#.#........",
                "....###...#.#...#.###......"}, rows(recorder, 11, 15));
    }

    @Test
    public void temperatureImageShowsValidTemperaturesOnly() {
        TemperatureImage temp = new TemperatureImage(mContext);
        temp.updateCurrentTemp(23, true, true);
        assertArrayEquals(new String[] {
                "...........w...............",
                "...www.www..ww.............",
                ".....w...w..w..............",
                "...www.www..ww.............",
                "...w.....w.................",
                "...www.www................."}, rows(temp, 0, 5));
        // With the second argument false, the digits drawn change, as rows 3 and 4 show.
        temp.updateCurrentTemp(-5, false, true);
        assertEquals("...ww.www..ww..............", grid(temp)[3]);
        assertEquals("........w..w...............", grid(temp)[4]);
        // With the last argument false, the whole grid is blank, even for a temperature that
        // showed before.
        temp.updateCurrentTemp(23, true, false);
        for (String row : grid(temp)) {
            assertEquals("...........................", row);
        }
    }

    @Test
    public void customizedImagePlaysFramesInOrderAndCallsBackOnceAfterAOneShot() {
        CustomizedImage image = new CustomizedImage(mContext);
        // A one-element array, because a lambda can only change a counter that lives in an object.
        int[] finished = {0};
        image.setAnimationFinishCallBack(() -> finished[0]++);
        int[][] a = new int[48][27], b = new int[48][27], c = new int[48][27];
        ArrayList<int[][]> frames = new ArrayList<>(Arrays.asList(a, b, c));
        // 300 ms over 3 frames gives 100 ms per frame. Frame a is shown at once, b after 100 ms
        // and c after 200 ms.
        image.setDotMatrixList(frames, false, 300);
        assertSame(a, image.mImgDotMatrix);
        idle(100);
        assertSame(b, image.mImgDotMatrix);
        idle(100);
        assertSame(c, image.mImgDotMatrix);
        idle(1000);
        assertSame(c, image.mImgDotMatrix);
        // The one-shot run stops on its last frame and runs the callback exactly once.
        assertEquals(1, finished[0]);

        image.setDotMatrixList(frames, true, 300);
        idle(300);
        // With true, frame a is shown again after 300 ms, and the callback count stays at 1.
        assertSame(a, image.mImgDotMatrix);
        assertEquals(1, finished[0]);
    }

    @Test
    public void hintArrowsPlayTwoPassesThenTheImageIsRestoredAndTheCallbackFires() {
        MusicImage music = new MusicImage(mContext);
        music.showPauseMode(false);
        // A snapshot of the paused grid, which the hint has to restore when it ends.
        String[] restored = grid(music);
        List<AppControlImageBase.Mode> finished = new ArrayList<>();
        music.setAnimationFinishCallBack(finished::add);
        // a tap on the play button, as CoverService plays it
        music.resetImgDotMatrixValue();
        music.drawPlayBtn();
        music.drawSwipeUpHintArrow(7, 13, 9000);
        music.drawSwipeUpHintArrow(9, 13, 9001);
        music.drawSwipeUpHintArrow(11, 13, 9002);
        music.setOnlyDismissflag();
        music.showHintAnimation();
        assertArrayEquals(new String[] {
                ".............0.............",
                "............0.0............",
                "...........0.1.0...........",
                "............1.1............",
                "...........1.2.1...........",
                "............2.2............",
                "...........2...2..........."}, rows(music, 7, 13));
        // Dot (11, 13) holds code 2, which is painted in the hint's green.
        assertEquals(0x00E676, rgb(paint(music)[11][13]));  // up hint colour
        show(music, 1000);
        // Still running after 1 s, and the callback has not been called.
        assertFalse(music.isAnimationFinish());
        assertTrue(finished.isEmpty());
        show(music, 3000);
        // Finished by 4 s, with one SWIPEUPHINT callback, and the grid is back to the snapshot.
        assertTrue(music.isAnimationFinish());
        assertEquals(Arrays.asList(AppControlImageBase.Mode.SWIPEUPHINT), finished);
        assertArrayEquals(restored, grid(music));

        // without the only-dismiss flag a swipe-up hint goes on with the dismiss hint
        music.drawSwipeUpHintArrow(5, 13, 9000);
        music.showHintAnimation();
        int dismissColour = 0;
        // Up to 500 frames of 16 ms, about 8 s, or until the second callback arrives.
        for (int frame = 0; frame < 500 && finished.size() < 2; frame++) {
            idle(16);
            boolean dismissing = grid(music)[5].charAt(11) == '2';  // arm of the dismiss arrow tipped at (7, 13)
            int colour = rgb(paint(music)[5][11]);
            // The colour is kept only on frames where dot (5, 11) holds arrow code 2, so the last
            // colour recorded belongs to the dismiss arrow.
            dismissColour = dismissing ? colour : dismissColour;
        }
        assertEquals(0xFF5252, dismissColour);
        assertEquals(AppControlImageBase.Mode.DISMISSHINT, finished.get(1));
        // The second callback reports DISMISSHINT, and the grid is restored once more.
        assertArrayEquals(restored, grid(music));
    }
}
