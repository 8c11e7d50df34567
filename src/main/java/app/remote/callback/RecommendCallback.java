/*
 * Delivers the result of a recommendation request: a goods list, which may be empty, or a failure
 * message.
 */
package app.remote.callback;

import io.groobee.message.models.Goods;

import java.util.List;

public interface RecommendCallback {
    void onSuccess(List<Goods> goodsList);

    void onFailure(String message);
}
