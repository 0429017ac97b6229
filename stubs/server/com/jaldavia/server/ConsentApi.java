/* Stand-in server: the Consent endpoints (see StandInServer). */
package com.jaldavia.server;

import java.io.IOException;

final class ConsentApi implements StandInServer.Api {
    @Override
    public boolean handle(StandInServer.Request request) throws IOException {
        return false;
    }
}
