/*
 * Provides a button that takes one of a fixed set of color styles from the ptButtonStyle XML
 * attribute and applies the matching background drawable and text color list. When the attribute
 * is 0 or absent, the app theme name chooses the style instead. Styles are integer-coded enum
 * values looked up through fromCode, so the attribute's integer selects the style directly.
 */
package selronor.randstad.com.selronor.view_components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import selronor.randstad.com.selronor.R;

import app.secure.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class UIRSPTButton extends AppCompatButton {

    /**
     * Default before inflation; applyAttributes overwrites it during construction.
     */
    private ButtonStyle style = ButtonStyle.PTButtonStyle_Blue_2;

    /**
     * The only constructor is the XML-inflation one, so styling always runs while the layout is
     * inflated.
     */
    public UIRSPTButton(Context context, AttributeSet attrs)  {
        super(context, attrs);
        applyAttributes(context, attrs, 0);
    }

    /**
     * Value 0 means theme-based: "operational" gives Green_1, "professional" gives Purple_1, and
     * any other theme keeps Blue_2. A nonzero value maps by code, so 4 gives DarkBlue_1 and 20
     * gives Purple_1. The TypedArray is recycled only after the style has been applied.
     */
    private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
        int[] set = R.styleable.UIRSPTButton;
        TypedArray a = getContext().obtainStyledAttributes(attrs, set, defStyle, 0);
        int value = a.getInt(R.styleable.UIRSPTButton_ptButtonStyle, 0);

        if(value == 0){
            style = ButtonStyle.PTButtonStyle_Blue_2;

            if (AppUtils.getThemeName(context).equals("operational")) {
                style = ButtonStyle.PTButtonStyle_Green_1;
            } else if (AppUtils.getThemeName(context).equals("professional")) {
                style = ButtonStyle.PTButtonStyle_Purple_1;
            }

        }else{
            style = ButtonStyle.fromCode(value);
        }

        setStyle(context);

        a.recycle();
    }

    /**
     * Each case sets the background drawable and picks a color list; the default case returns
     * without setting a text color.
     */
    private void setStyle(Context context) {
        int colorResource = 0;

        switch (style) {
            case PTButtonStyle_Blue_1:
                setBackgroundResource(R.drawable.button_bg_blue_1);
                colorResource = R.color.pt_btn_clr_blue_1;
                break;

            case PTButtonStyle_Blue_2:
                setBackgroundResource(R.drawable.button_bg_blue_2);
                colorResource = R.color.pt_btn_clr_blue_2;
                break;

            case PTButtonStyle_Blue_3:
                setBackgroundResource(R.drawable.button_bg_blue_3);
                colorResource = R.color.pt_btn_clr_blue_3;
                break;

            case PTButtonStyle_DarkBlue_1:
                setBackgroundResource(R.drawable.button_bg_dark_blue_1);
                colorResource = R.color.pt_btn_clr_darkblue_1;
                break;

            case PTButtonStyle_DarkBlue_2:
                setBackgroundResource(R.drawable.button_bg_dark_blue_2);
                colorResource = R.color.pt_btn_clr_darkblue_2;
                break;

            case PTButtonStyle_DarkBlue_3:
                setBackgroundResource(R.drawable.button_bg_dark_blue_3);
                colorResource = R.color.pt_btn_clr_darkblue_3;
                break;

            case PTButtonStyle_LightBlue_1:
                setBackgroundResource(R.drawable.button_bg_light_blue_1);
                colorResource = R.color.pt_btn_clr_lightblue_1;
                break;

            case PTButtonStyle_Green_1:
                setBackgroundResource(R.drawable.button_bg_green_1);
                colorResource = R.color.pt_btn_clr_green_1;
                break;

            case PTButtonStyle_Purple_1:
                setBackgroundResource(R.drawable.button_bg_purple_1);
                colorResource = R.color.pt_btn_clr_purple_1;
                break;
            default:
                return;
        }

        // Context.getColorStateList(int) requires API level 23 or newer.
        setTextColor(context.getColorStateList(colorResource));
    }

    /**
     * Codes run 1 to 7, then 10 and 20; these are the integers the XML attribute carries.
     */
    public enum ButtonStyle {
        PTButtonStyle_Blue_1            (1),
        PTButtonStyle_Blue_2            (2),
        PTButtonStyle_Blue_3            (3),
        PTButtonStyle_DarkBlue_1        (4),
        PTButtonStyle_DarkBlue_2        (5),
        PTButtonStyle_DarkBlue_3        (6),
        PTButtonStyle_LightBlue_1       (7),
        PTButtonStyle_Green_1           (10),
        PTButtonStyle_Purple_1          (20);


        /**
         * Built once when the enum class loads, so fromCode is a single map lookup; a code outside
         * the table, such as 8, returns null.
         */
        private static final Map<Integer, ButtonStyle> styleByCode;
        static {
            styleByCode = new HashMap<>();
            for (ButtonStyle style : ButtonStyle.values()) {
                styleByCode.put(style.getCode(), style);
            }
        }

        public static ButtonStyle fromCode(int code) {
            return styleByCode.get(code);
        }

        private final int code;
        public int getCode() {
            return code;
        }

        ButtonStyle(int code) {
            this.code = code;
        }
    }

    /**
     * Exposes the style chosen during inflation.
     */
    public ButtonStyle getButtonStyle() {
        return  style;
    }
}
