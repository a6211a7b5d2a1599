package util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rensalio.mediaplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActionsTest {

    private String looks(int themeId) {
        Context context = RuntimeEnvironment.getApplication();
        AppActions.saveTheme(context, themeId);
        return AppActions.isLightTheme(context) + " " + AppActions.isDarkTheme(context) + " "
                + AppActions.isLightActionBar(context);
    }

    @Test
    public void lightDarkAndActionBarFollowTheSavedTheme() {
        assertEquals("true false true", looks(R.style.AppTheme_Light));
        assertEquals("true false false", looks(R.style.AppTheme_LightDarkBar));
        assertEquals("false true false", looks(R.style.AppTheme_Dark));
    }
}
