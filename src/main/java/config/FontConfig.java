package config;

import androidx.emoji2.text.h_2;

/**
 * Configuración de la fuente de emoji: el cargador de sus metadatos.
 */
public final class FontConfig
{
    public final h_2 metadataLoader;

    public FontConfig(h_2 metadataLoader)
    {
        this.metadataLoader = metadataLoader;
    }
}
