package com.samsung.android.mateagent.setting.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.mateagent.Accessory;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.WeatherUtil;
import com.samsung.android.mateagent.setting.legal.LegalWebViewActivity;
import com.samsung.android.mateagent.widgets.SwitchBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "Use current location" for the lock screen's weather, opened through WeatherUtil.createUseLocationIntent. */
@RunWith(RobolectricTestRunner.class)
public class UseLocationActivityTest {
    @Test
    public void theSwitchKeepsTheChoiceAndTheLinkShowsThePrivacyPolicy() {
        // The choice is the activated accessory's location feature.
        Accessory.attach(true);
        Activity screen = start(false);
        SwitchBar bar = screen.findViewById(R.id.switch_bar);
        boolean before = bar.getSwitch().isChecked();
        bar.getSwitch().setChecked(!before);
        assertEquals(!before, ((SwitchBar) start(false).findViewById(R.id.switch_bar)).getSwitch().isChecked());

        TextView description = screen.findViewById(R.id.use_location_description_text);
        Spanned text = (Spanned) description.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(description);
        assertEquals(LegalWebViewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromTheLockScreenItShowsOnlyTheExplanation() {
        Activity screen = start(true);
        assertEquals(View.GONE, screen.findViewById(R.id.use_location_switch_bar_container).getVisibility());
    }

    private static Activity start(boolean fromLockScreen) {
        return Robolectric.buildActivity(UseLocationActivity.class,
                WeatherUtil.createUseLocationIntent(Accessory.context(), fromLockScreen)).setup().get();
    }
}
