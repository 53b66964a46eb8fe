/*
 * Empty class; it declares no fields or methods of its own.
 */
package Default;

public class AI$AiData {
}
