/* Stand-in server: the Weather endpoints (see StandInServer). */
package com.jaldavia.server;

import java.io.IOException;

final class WeatherApi implements StandInServer.Api {
    @Override
    public boolean handle(StandInServer.Request request) throws IOException {
        return false;
    }
}
