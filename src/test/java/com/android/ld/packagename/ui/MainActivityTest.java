/*
 * Robolectric tests for MainActivity's package list. Setup installs three fake packages into the
 * shadowed PackageManager: a system app with a launcher activity, a third-party app with one, and
 * a package without one. It then starts the activity and waits until the list shows those three
 * plus the app's own package. The tests click the filter buttons, the copy buttons and the exit
 * controls, and check how rows are laid out and reused. The list fills in only after the main
 * looper runs posted work, so every check goes through waitForList, which idles the looper and
 * polls the adapter within a bounded number of tries.
 */
package com.android.ld.packagename.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.ld.packagename.R;
import com.android.ld.packagename.bean.AppInfo;
import com.android.ld.packagename.utils.PackageInfoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

// a screen tall enough for every row
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1000dp")
public class MainActivityTest {

    private static final String SYSTEM_APP = "com.example.system";
    private static final String THIRD_APP = "com.example.third";
    private static final String NO_LAUNCHER_APP = "com.example.service";
    /**
     * The app under test is installed as well and has no FLAG_SYSTEM, so it appears in the all and
     * third-party lists but never in the system list.
     */
    private static final String SELF = "com.android.ld.packagename";

    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // The packages are installed before the activity is built, so its first load already sees
        // them.
        install(SYSTEM_APP, "System app", ApplicationInfo.FLAG_SYSTEM, true);
        install(THIRD_APP, "Third app", 0, true);
        // No launcher filter is registered here, so this package's AppInfo has a null activity
        // name and its row hides the activity line.
        install(NO_LAUNCHER_APP, "Service", 0, false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.data_list);
        waitForList(SYSTEM_APP, THIRD_APP, NO_LAUNCHER_APP, SELF);
    }

    @Test
    public void startsWithAllCheckedAndShowsEachRow() {
        assertEquals(R.id.all_name, ((RadioGroup) activity.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());

        View row = row(THIRD_APP);
        assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
        assertEquals("Third app", text(row, R.id.app_name));
        // The class name is the ComponentName that install registers, which is the package name
        // plus ".Home".
        assertEquals(THIRD_APP + ".Home", text(row, R.id.app_activity));
        assertEquals(View.VISIBLE, row.findViewById(R.id.copy_classname).getVisibility());

        View noLauncher = row(NO_LAUNCHER_APP);
        assertEquals(View.GONE, noLauncher.findViewById(R.id.app_activity).getVisibility());
        assertEquals(View.GONE, noLauncher.findViewById(R.id.copy_classname).getVisibility());
        // Masking keeps only the vertical bits of the gravity, so horizontal flags set in the
        // layout don't affect the comparison.
        assertEquals(Gravity.CENTER_VERTICAL,
                ((TextView) noLauncher.findViewById(R.id.app_package)).getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
    }

    @Test
    public void systemButtonListsOnlySystemApps() {
        activity.findViewById(R.id.system_name).performClick();
        waitForList(SYSTEM_APP);
    }

    @Test
    public void thirdPartyButtonListsTheRest() {
        // Clicking system first makes the normal button a real switch away from another filter,
        // not a repeat of the initial state.
        activity.findViewById(R.id.system_name).performClick();
        activity.findViewById(R.id.normal_name).performClick();
        waitForList(THIRD_APP, NO_LAUNCHER_APP, SELF);

        // the system button's load, ending after the later click, leaves the list as it is
        PackageInfoManager.getAppInfo(activity, PackageInfoManager.FILTER_SYSTEM_APP);
        // The loop sleeps while the main looper has nothing queued, so it ends once the stray load
        // posts its result, or after 500 tries of 10 ms each.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            sleep();
        }
        // waitForList idles the looper, so the late system result runs here, and the list must
        // still show the third-party set.
        waitForList(THIRD_APP, NO_LAUNCHER_APP, SELF);
    }

    @Test
    public void allButtonListsEveryAppAgain() {
        activity.findViewById(R.id.system_name).performClick();
        waitForList(SYSTEM_APP);
        activity.findViewById(R.id.all_name).performClick();
        waitForList(SYSTEM_APP, THIRD_APP, NO_LAUNCHER_APP, SELF);
    }

    @Test
    public void copyPackagePutsThePackageOnTheClipboard() {
        // row() only finds rows that are laid out; the tall screen qualifier on the class lets
        // every package get one.
        row(THIRD_APP).findViewById(R.id.copy_package).performClick();
        assertCopied(THIRD_APP);
    }

    @Test
    public void copyActivityPutsTheLauncherActivityOnTheClipboard() {
        row(THIRD_APP).findViewById(R.id.copy_classname).performClick();
        assertCopied(THIRD_APP + ".Home");
    }

    @Test
    public void recycledRowShowsTheActivityLineAgain() {
        // Building the no-launcher row first and passing it back as convertView makes getView
        // reuse a row whose activity line and copy button were hidden.
        View recycled = list.getAdapter().getView(position(NO_LAUNCHER_APP), null, list);
        View row = list.getAdapter().getView(position(THIRD_APP), recycled, list);
        assertEquals(THIRD_APP + ".Home", text(row, R.id.app_activity));
        assertEquals(View.VISIBLE, row.findViewById(R.id.app_activity).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.copy_classname).getVisibility());
        // With an activity line present, the package text sits at the bottom instead of being
        // centered.
        assertEquals(Gravity.BOTTOM,
                ((TextView) row.findViewById(R.id.app_package)).getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
    }

    @Test
    public void exitButtonAndBackKeyEndTheProcessWithStatusZero() {
        assertEquals(0, exitStatus(() -> activity.findViewById(R.id.back_app).performClick()));
        assertTrue(activity.isFinishing());

        // The first activity is already finishing, so setUp builds a fresh one and reinstalls the
        // packages before the back key is tried.
        setUp();
        assertEquals(0, exitStatus(() -> activity.dispatchKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
        assertTrue(activity.isFinishing());
    }

    private static void install(String packageName, String label, int flags, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = label;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        // An ACTION_MAIN filter with CATEGORY_LAUNCHER is what makes Home the package's launcher
        // activity; without it the package behaves like NO_LAUNCHER_APP.
        if (launcher) {
            ComponentName home = new ComponentName(packageName, packageName + ".Home");
            shadowOf(pm).addActivityIfNotPresent(home);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(home, filter);
        }
    }

    /** Waits, bounded, until the list shows exactly these packages. */
    private void waitForList(String... packages) {
        // Sets make the check ignore row order; comparing TreeSets also lets assertEquals print
        // both sorted sets when they differ.
        Set<String> expected = new TreeSet<>(Arrays.asList(packages));
        Set<String> shown = new TreeSet<>();
        for (int i = 0; i < 500 && !expected.equals(shown); i++) {
            // Idling runs whatever results have been posted to the main thread, and only after
            // that is the adapter read.
            shadowOf(Looper.getMainLooper()).idle();
            shown.clear();
            // The adapter can still be null before the first load finishes, in which case the
            // shown set stays empty.
            for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
                shown.add(((AppInfo) list.getAdapter().getItem(p)).getAppPackageName());
            }
            sleep();
        }
        assertEquals(expected, shown);
    }

    /**
     * Returns the adapter index rather than a child view, so it also works for items that have no
     * laid-out row.
     */
    private int position(String packageName) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (((AppInfo) list.getAdapter().getItem(p)).getAppPackageName().equals(packageName)) {
                return p;
            }
        }
        throw new AssertionError(packageName + " is not listed");
    }

    /** The row that the ListView laid out for this package. */
    private View row(String packageName) {
        for (int c = 0; c < list.getChildCount(); c++) {
            View row = list.getChildAt(c);
            if (packageName.equals(text(row, R.id.app_package))) {
                return row;
            }
        }
        throw new AssertionError(packageName + " has no row");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void assertCopied(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getText().toString());
        assertEquals(activity.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    /** Runs the action under a SecurityManager that records System.exit instead of ending the JVM. */
    private static int exitStatus(Runnable action) {
        // A one-element array lets the anonymous manager write the status; -1 means the action
        // never called System.exit.
        final int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing here is what stops System.exit from ending the test JVM; the status has
                // already been recorded.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException expected) {
            // thrown by checkExit
        } finally {
            // The finally block removes the manager even when the action throws something other
            // than the expected SecurityException.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of letting the polling loop carry on early.
            throw new AssertionError(e);
        }
    }
}
