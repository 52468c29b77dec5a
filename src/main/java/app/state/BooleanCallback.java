/*
 * A package-private ResultCallback for Boolean results that adds no members of its own.
 */
package app.state;

class BooleanCallback implements callback.ResultCallback<Boolean> {

}
