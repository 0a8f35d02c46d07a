package app.inflate;

public interface Interceptor {

  InflateResult intercept(Chain chain);

  public interface Chain {
    InflateRequest getRequest();

    InflateResult proceed(InflateRequest request);
  }
}
