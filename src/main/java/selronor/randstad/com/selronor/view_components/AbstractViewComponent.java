/*
 * An abstract base type with no members or behavior of its own.
 */
package selronor.randstad.com.selronor.view_components;

public abstract class AbstractViewComponent {
}
