package dance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import app.ui.BaseScreen;
import app.ui.MenuItem;

public class SongsTest {

    static void dump(String what, SongMenuScreen hall) throws Exception {
        java.lang.reflect.Field f = SongMenuScreen.class.getDeclaredField("screenStack");
        f.setAccessible(true);
        java.util.Vector v = (java.util.Vector) f.get(hall);
        StringBuffer sb = new StringBuffer(what + ": ");
        for (int i = 0; i < v.size(); i++) {
            Object o = v.elementAt(i);
            sb.append(o == null ? "null" : o.getClass().getSimpleName());
            if (o instanceof app.ui.OptionList) {
                java.lang.reflect.Field t = app.ui.OptionList.class.getDeclaredField("lines");
                t.setAccessible(true);
                String[][] ls = (String[][]) t.get(o);
                sb.append("[");
                if (ls != null) for (String[] a : ls) if (a != null) for (String x : a) sb.append(x).append('|');
                sb.append("]");
            }
            sb.append(' ');
        }
        System.out.println(sb);
    }

    @Test
    public void explore() throws Exception {
        System.setProperty("standin.verbose", "true");
        Play.start();
        Play.login("Mai", "123456");
        Play.command(110, new Integer(17));
        SongMenuScreen hall = Play.awaitTop(SongMenuScreen.class);
        Play.key(Canvas.LEFT);
        Thread.sleep(1500);
        Play.key(Canvas.RIGHT);
        Thread.sleep(1500);
        for (int i = 0; i < 6; i++) Play.key(Canvas.DOWN);
        MenuItem row = hall.songList.menuList.getSelected();
        System.out.println("selected " + row.lineStart);
        Play.fire();
        Thread.sleep(1500);
        dump("after 4002", hall);
        Play.fire();
        Thread.sleep(3000);
        dump("after download", hall);
        System.out.println("slots " + java.util.Arrays.toString(DanceCanvas.musicSlotIds));
        Play.fire();
        Thread.sleep(1000);
        dump("end", hall);
    }
}
