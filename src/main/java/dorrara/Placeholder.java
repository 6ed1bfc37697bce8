/*
 * Declares an empty package-private class with no members.
 */
package dorrara;

class Placeholder {
}
