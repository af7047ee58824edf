package text;

/**
 * Heurísticas de dirección del texto.
 */
public abstract class DirectionHeuristics
{
    /** Primer carácter fuerte; de izquierda a derecha cuando no hay ninguno */
    public static final MenuCallbackWrapper defaultInstance =
            new MenuCallbackWrapper(new DirectionAlgorithm(), false);
}
