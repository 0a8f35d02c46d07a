/*
 * Provides a checkbox whose text color and box tint both come from one color list, chosen by the
 * ptCheckboxStyle XML attribute. When the attribute is 0 or absent, the app theme name decides
 * instead. Unlike the button of the same family it sets no background; only the two tints differ
 * between styles.
 */
package selronor.randstad.com.selronor.view_components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import selronor.randstad.com.selronor.R;

import app.secure.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * <b>{@link AppCompatCheckBox} mit verschiedenen Styles.</b>
 *
 */
public class UIRSPTCheckbox extends AppCompatCheckBox {

    /**
     * Default before inflation; applyAttributes overwrites it during construction.
     */
    private CheckboxStyle style = CheckboxStyle.PTCheckboxStyle_Blue_2;

    /**
     * Only the XML-inflation constructor exists, so every instance is styled while its layout is
     * inflated.
     */
    public UIRSPTCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0);
    }

    /**
     * Value 0 means theme-based: "operational" gives Green_1, "professional" gives Purple_1, and
     * any other theme keeps Blue_2. A nonzero value maps by code, so 7 gives LightBlue_1. The
     * TypedArray is recycled after setStyle has run.
     */
    private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
        int[] set = R.styleable.UIRSPTCheckbox;
        TypedArray a = getContext().obtainStyledAttributes(attrs, set, defStyle, 0);
        int value = a.getInt(R.styleable.UIRSPTCheckbox_ptCheckboxStyle, 0);

        if(value == 0){
            style = CheckboxStyle.PTCheckboxStyle_Blue_2;

            if (AppUtils.getThemeName(context).equals("operational")) {
                style = CheckboxStyle.PTCheckboxStyle_Green_1;
            } else if (AppUtils.getThemeName(context).equals("professional")) {
                style = CheckboxStyle.PTCheckboxStyle_Purple_1;
            }

        }else{
            style = CheckboxStyle.fromCode(value);
        }

        setStyle(context);

        a.recycle();
    }

    /**
     * Each case only picks a color resource; the default case returns and leaves both tints
     * untouched.
     */
    private void setStyle(Context context) {
        int colorResource = 0;

        switch (style) {
            case PTCheckboxStyle_Blue_1:
                colorResource = R.color.pt_cb_clr_blue_1;
                break;

            case PTCheckboxStyle_Blue_2:
                colorResource = R.color.pt_cb_clr_blue_2;
                break;

            case PTCheckboxStyle_Blue_3:
                colorResource = R.color.pt_cb_clr_blue_3;
                break;

            case PTCheckboxStyle_DarkBlue_1:
                colorResource = R.color.pt_cb_clr_darkblue_1;
                break;

            case PTCheckboxStyle_DarkBlue_2:
                colorResource = R.color.pt_cb_clr_darkblue_2;
                break;

            case PTCheckboxStyle_DarkBlue_3:
                colorResource = R.color.pt_cb_clr_darkblue_3;
                break;

            case PTCheckboxStyle_LightBlue_1:
                colorResource = R.color.pt_cb_clr_lightblue_1;
                break;

            case PTCheckboxStyle_Green_1:
                colorResource = R.color.pt_cb_clr_green_1;
                break;

            case PTCheckboxStyle_Purple_1:
                colorResource = R.color.pt_cb_clr_purple_1;
                break;
            default:
                return;
        }

        // The same color list drives the label text and the box tint, so the two always match;
        // Context.getColorStateList(int) requires API level 23 or newer.
        setTextColor(context.getColorStateList(colorResource));
        setButtonTintList(context.getColorStateList(colorResource));
    }

    /**
     * Codes run 1 to 7, then 10 and 20, matching the integers the XML attribute carries.
     */
    public enum CheckboxStyle {
        PTCheckboxStyle_Blue_1              (1),
        PTCheckboxStyle_Blue_2              (2),
        PTCheckboxStyle_Blue_3              (3),
        PTCheckboxStyle_DarkBlue_1          (4),
        PTCheckboxStyle_DarkBlue_2          (5),
        PTCheckboxStyle_DarkBlue_3          (6),
        PTCheckboxStyle_LightBlue_1         (7),
        PTCheckboxStyle_Green_1             (10),
        PTCheckboxStyle_Purple_1            (20);


        /**
         * Filled once when the enum class loads; fromCode returns null for any code not listed,
         * such as 9.
         */
        private static final Map<Integer, CheckboxStyle> styleByCode;
        static {
            styleByCode = new HashMap<>();
            for (CheckboxStyle style : CheckboxStyle.values()) {
                styleByCode.put(style.getCode(), style);
            }
        }

        public static CheckboxStyle fromCode(int code) {
            return styleByCode.get(code);
        }

        private final int code;
        public int getCode() {
            return code;
        }

        CheckboxStyle(int code) {
            this.code = code;
        }
    }

    /**
     * Exposes the style chosen during inflation.
     */
    public CheckboxStyle getCheckboxStyle() {
        return  style;
    }
}
