package com.syneno.blurimage;

import android.content.Context;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host here has no RenderScript: creating one fails as on a device without it. */
@Implements(RenderScript.class)
public class NoRenderScript {
    @Implementation
    protected static RenderScript create(Context ctx) {
        throw new RSRuntimeException("RenderScript is not available");
    }
}
