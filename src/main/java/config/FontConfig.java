/*
 * Immutable holder for one MetadataRepoLoader, built by LoaderCallback.createConfig from a system
 * emoji font provider.
 */
package config;

import androidx.emoji2.text.MetadataRepoLoader;

/**
 * Configuración de la fuente de emoji: el cargador de sus metadatos.
 */
public final class FontConfig
{
    public final MetadataRepoLoader metadataLoader;

    public FontConfig(MetadataRepoLoader metadataLoader)
    {
        this.metadataLoader = metadataLoader;
    }
}
