package pl.fenroren.smartcare.camera;

/**
 * Interfejs udostępnia informacje o danych kamer w sposób niezależny
 * od wersji Androida.
 */
public interface CameraInfo {
    /**
     * @return Zwraca maksymalny rozmiar matrycy tylnej kamery w kamerze lub
     *         "nie obsługiwane" gdy takowa nie istnieje/nie można jej
     *         uzyskać
     */
    String getBackMegapixels();

    /**
     * @return Zwraca maksymalny rozmiar matrycy przedniej kamery w kamerze lub
     *         "nie obsługiwane" gdy takowa nie istnieje/nie można jej
     *         uzyskać
     */
    String getFrontMegapixels();

    /**
     * @return Zwraca true jeżeli HDR jest obsługiwane, false wpp
     */
    boolean isHdrSupported();

    /**
     * @return Zwraca true jeżeli stabilizacja jest obsługiwana, false wpp
     */
    boolean isStabilizationSupported();

    /**
     * @return Zwraca minimalną wartość ISO lub "nie obsługiwane" gdy takowa nie
     *         istnieje/nie można jej uzyskać
     */
    String getMinIso();

    /**
     * @return Zwraca maksymalną wartość ISO lub "nie obsługiwane" gdy takowa nie
     *         istnieje/nie można jej uzyskać
     */
    String getMaxIso();

    /**
     * @return Zwraca rozdzielczość wideo lub "nie obsługiwane" gdy takowa nie
     *         istnieje lub nie można jej uzyskać
     */
    String getVideoResolution();

    /**
     * @return Zwraca najwyższą wartość przysłony z wspieranych dla tylnej kamery
     */
    String getMaxAperture();
}
