package dorrara;

/**
 * Empty class used to locate the application's code source
 */

class AppLocator {

}
