/*
 * The host's part of the program's start: Robolectric stands for the device. The media store
 * stand-in is filled by a scan of the folder given, MainActivity is launched as the launcher
 * would launch it, and what its screen then shows is printed: the action bar title and the text
 * of each row. JUnit only hosts the run in Robolectric's sandbox; this is no test.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdador.hdvideoplayer.Activities.MainActivity;
import com.valdador.hdvideoplayer.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerStandIn.class)
public class Start {

    private static final String FOLDER = "start.folder";

    public static void main(String[] args) {
        System.setProperty(FOLDER, new File(args[0]).getAbsolutePath());
        Result result = new JUnitCore().run(Request.method(Start.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), new File(System.getProperty(FOLDER)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(activity.getActionBar().getTitle());
        for (String row : rows((ViewGroup) activity.findViewById(R.id.rv_folders))) {
            System.out.println(row);
        }
    }

    /** The texts of each row of the list shown, joined by " | ". */
    public static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                text.append(j > 0 ? " | " : "").append(((TextView) row.getChildAt(j)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }
}
