/*
 * Single-method callback that receives login details in a Bundle; the method shares the
 * interface's name.
 */
package selronor.randstad.com.selronor.classes;

import android.os.Bundle;

public interface LoginCallback {
    void LoginCallback(Bundle loginInfo);
}
