/*
 * Declares one no-argument cancel method that implementing classes must provide.
 */
package dorrara;

interface Cancellable
{
    void cancel();
}
