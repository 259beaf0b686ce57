/*
 * Declares an empty type with no fields or methods.
 */
package daog.cc.cebutres.Models;

public class MyChatMessage {
}
