package com.bratador.analysis.codec;

/**
 * File type brand written in the ftyp box.
 */
public enum Brand {
    MP4(org.jcodec.containers.mp4.Brand.MP4);

    final org.jcodec.containers.mp4.Brand brand;

    Brand(org.jcodec.containers.mp4.Brand brand) {
        this.brand = brand;
    }
}
