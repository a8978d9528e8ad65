/*
 * Declares a factory that builds a CityDataHelper from a type code and a load callback.
 */
package app.factory;

import app.vgrid.CityDataHelper;

import layout.LoadCallback;

public interface ResultFactory {
    CityDataHelper createResult(int type, LoadCallback callback);
}
