/*
 * Holds a caller-supplied Diagnostics receiver in a final field; results reach it as an int code
 * plus any Serializable payload.
 */
package profile;

import java.io.Serializable;

/**
 * Entrega los resultados de diagnóstico a quien los pidió.
 */
public final class DiagnosticsDispatcher
{
    /** Receptor de resultados que entrega el llamador */
    public interface Diagnostics
    {
        void onResultReceived(int code, Serializable data);
    }

    public final Diagnostics diagnostics;

    public DiagnosticsDispatcher(Diagnostics diagnostics)
    {
        this.diagnostics = diagnostics;
    }
}
