/*
 * Immutable value object that carries what one view inflation needs: the tag name, context,
 * optional attributes and parent, and a fallback creator. Instances are compared and hashed on all
 * five fields, so two requests with equal fields act as the same key in sets or maps. The second
 * constructor takes a bit mask that lets callers leave out attrs and parent, which then become
 * null.
 */
package app.inflate;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class InflateRequest {

  public static final Companion Companion = new Companion(null);
  private final AttributeSet attrs;
  private final Context context;
  private final FallbackViewCreator fallbackViewCreator;
  private final String name;
  private final View parent;

  public InflateRequest(String name, Context context, AttributeSet attrs, View parent,
      FallbackViewCreator fallbackViewCreator) {
    // Only name, context and fallbackViewCreator are checked, and a null in any of them throws at
    // construction; attrs and parent may be null.
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(fallbackViewCreator, "fallbackViewCreator");
    this.name = name;
    this.context = context;
    this.attrs = attrs;
    this.parent = parent;
    this.fallbackViewCreator = fallbackViewCreator;
  }

  public final AttributeSet getAttrs() {
    return this.attrs;
  }

  public final Context getContext() {
    return this.context;
  }

  public final FallbackViewCreator getFallbackViewCreator() {
    return this.fallbackViewCreator;
  }

  public final String getName() {
    return this.name;
  }

  public final View getParent() {
    return this.parent;
  }

  public boolean equals(Object o) {
    // The same instance returns true at once; otherwise o must be an InflateRequest whose five
    // fields all match by null-safe equality.
    if (this != o) {
      if (!(o instanceof InflateRequest)) {
        return false;
      }
      InflateRequest other = (InflateRequest) o;
      if (!(Intrinsics.areEqual(this.name, other.name) &&
          Intrinsics.areEqual(this.context, other.context) &&
          Intrinsics.areEqual(this.attrs, other.attrs) && Intrinsics.areEqual(this.parent, other.parent) &&
          Intrinsics.areEqual(this.fallbackViewCreator, other.fallbackViewCreator))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Folds the five field hashes with multiplier 31 in the order name, context, attrs, parent,
   * creator, counting a null field as 0, so requests that are equal hash equally.
   */
  public int hashCode() {
    String nameValue = this.name;
    int result = (nameValue != null ? nameValue.hashCode() : 0) * 31;
    Context contextValue = this.context;
    AttributeSet attrsValue = this.attrs;
    int hashCode = ((result + (contextValue != null ? contextValue.hashCode() : 0)) * 31) + (attrsValue != null ? attrsValue.hashCode() : 0);
    View parentValue = this.parent;
    FallbackViewCreator creatorValue = this.fallbackViewCreator;
    return ((((hashCode * 31) + (parentValue != null ? parentValue.hashCode() : 0)) * 31) + (creatorValue != null ? creatorValue.hashCode() : 0));
  }

  public String toString() {
    return "InflateRequest(name=" + this.name + ", context=" + this.context + ", attrs=" + this.attrs + ", parent=" + this.parent + ", fallbackViewCreator=" + this.fallbackViewCreator + ")";
  }

  /**
   * Default-argument constructor: bit 4 of mask replaces attrs with null and bit 8 replaces parent
   * with null, whatever was passed. For example, mask 12 nulls both, while mask 4 drops attrs and
   * keeps parent.
   */
  public InflateRequest(String name, Context context, AttributeSet attrs, View parent,
      FallbackViewCreator fallbackViewCreator, int mask,
      DefaultConstructorMarker marker) {
    this(name, context, (mask & 4) != 0 ? null : attrs, (mask & 8) != 0 ? null : parent,
        fallbackViewCreator);
  }

  /**
   * Empty holder reached through the static Companion field; it has no members of its own.
   */
  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
