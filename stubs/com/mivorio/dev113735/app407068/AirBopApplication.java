/*
 * Stand-in for the push service's Application base class, which is not rebuilt here: it
 * registers for no pushes.
 */
package com.mivorio.dev113735.app407068;

import android.app.Application;

public class AirBopApplication extends Application {
}
