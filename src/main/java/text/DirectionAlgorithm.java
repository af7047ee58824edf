package text;

/**
 * Algoritmo de dirección del texto: primer carácter fuerte. La regla está en
 * {@link MenuCallbackWrapper#resolveDirectionality(CharSequence, int)}.
 */
public final class DirectionAlgorithm
{
}
