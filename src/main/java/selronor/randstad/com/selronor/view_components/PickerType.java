package selronor.randstad.com.selronor.view_components;

/**
 * Chooses which parts of a moment a picker asks for.
 */
public enum  PickerType {
    DATE, // date only
    TIME, // time only
    DATE_TIME // date + time
}
