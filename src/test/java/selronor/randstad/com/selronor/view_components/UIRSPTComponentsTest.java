/*
 * Robolectric tests of the UIRSPTInput and UIRSPTButton custom views. The input helper builds each
 * field from an empty attribute set and configures it through setup with a title, a password flag
 * and a models.InputType. The tests cover the password toggle and the title appearing with text,
 * date fields that take no typing and show no toggle, the taller multiline field, and button
 * styles. A button's style follows the brand at construction unless the attribute set names one.
 */
package selronor.randstad.com.selronor.view_components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.global.ThisApplication;

@RunWith(RobolectricTestRunner.class)
public class UIRSPTComponentsTest {

    /**
     * Each call returns a new field, so tests never share view state.
     */
    private UIRSPTInput input(AppCompatActivity activity, boolean password, models.InputType type) {
        UIRSPTInput input = new UIRSPTInput(activity, Robolectric.buildAttributeSet().build());
        input.setup(activity, "Passwort", password, true, type);
        return input;
    }

    @Test
    public void passwordToggleShowsAndHidesTheTextAndTheTitleAppearsWithInput() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        UIRSPTInput input = input(activity, true, models.InputType.SINGLELINE);
        View toggle = input.findViewById(R.id.password_toggle);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // The title stays hidden while the field is empty; INVISIBLE keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, input.findViewById(R.id.title).getVisibility());

        input.getEtField().setText("geheim");
        assertEquals(View.VISIBLE, input.findViewById(R.id.title).getVisibility());
        toggle.performClick();
        // The first toggle drops the transformation and shows the text plainly; the second
        // restores the password mask.
        assertNull(input.getEtField().getTransformationMethod());
        toggle.performClick();
        assertTrue(input.getEtField().getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void pickerTypesAreNotTypedIntoAndMultilineIsTaller() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // TYPE_NULL means the date field accepts no typed input.
        assertEquals(InputType.TYPE_NULL, input(activity, false, models.InputType.DATE).getEtField().getInputType());
        assertEquals(View.GONE, input(activity, false, models.InputType.DATE).findViewById(R.id.password_toggle).getVisibility());
        float density = activity.getResources().getDisplayMetrics().density;
        // 90 dp converted to pixels and rounded to the nearest: density 1.0 gives 90, 2.0 gives
        // 180, 1.5 gives 135.
        assertEquals((int) (90 * density + 0.5f),
                input(activity, false, models.InputType.MULTILINE).getEtField().getLayoutParams().height);
    }

    @Test
    public void buttonStyleFollowsTheBrandUnlessTheLayoutNamesOne() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // The brand is global session state and is read while a button is constructed.
        ThisApplication.sessionManager.brand = "operational";
        UIRSPTButton branded = new UIRSPTButton(activity, Robolectric.buildAttributeSet().build());
        UIRSPTButton named = new UIRSPTButton(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.ptButtonStyle, "blue3").build());
        // Changing the brand after construction must leave both buttons' styles as they were.
        ThisApplication.sessionManager.brand = "masterbrand";
        // The brand "operational", in force at construction, maps to Green_1.
        assertEquals(UIRSPTButton.ButtonStyle.PTButtonStyle_Green_1, branded.getButtonStyle());
        // The ptButtonStyle attribute "blue3" overrides the brand.
        assertEquals(UIRSPTButton.ButtonStyle.PTButtonStyle_Blue_3, named.getButtonStyle());
    }
}
