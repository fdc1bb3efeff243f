package app.sdk.state;

import model.client.ClientModel;
import app.cache.db.ClientRecord;

/**
 * Keeps the client as a ClientRecord: finds the stored one, or stores one from a ClientModel.
 */
public interface StateFactory {

    ClientRecord findClient();

    ClientRecord storeClient(final ClientModel model);
}
