/*
 * Delivers the result of an agreements request: the parsed Agreeds on success, otherwise a
 * message.
 */
package app.remote.callback;

import io.groobee.message.models.Agreeds;

public interface AgreedsCallback {
    void onSuccess(Agreeds agreeds);

    void onFailure(String message);
}
