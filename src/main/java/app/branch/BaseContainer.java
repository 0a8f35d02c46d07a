/*
 * An empty abstract base type that declares no fields or methods.
 */
package app.branch;

public abstract class BaseContainer
{
}
