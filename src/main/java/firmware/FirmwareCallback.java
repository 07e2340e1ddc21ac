package firmware;

import g.f.c.n_2;

/**
 * Receives the reply of a firmware check, or a synthetic reply when the request fails.
 */
public interface FirmwareCallback {
    void onSuccess(n_2 result);
    void onFailure(n_2 result);
}
