/*
 * Declares an interceptor that turns a Chain into an InflateResult; the Chain exposes the current
 * request and proceeds with a given one.
 */
package app.inflate;

import io.github.inflationx.viewpump.InflateResult;

public interface Interceptor {

  InflateResult intercept(Chain chain);

  public interface Chain {
    InflateRequest getRequest();

    InflateResult proceed(InflateRequest request);
  }
}
