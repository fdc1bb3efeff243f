package app.sdk.state;

import model.client.ClientModel;
import app.cache.db.ClientRecord;

/**
 * Builds ClientRecord entries, either a default one or one from a ClientModel.
 */
public interface StateFactory {

    ClientRecord createDefaultState();

    ClientRecord createState(final ClientModel model);
}
