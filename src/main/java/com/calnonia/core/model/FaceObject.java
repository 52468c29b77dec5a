package com.calnonia.core.model;

import java.io.Serializable;

public class FaceObject implements Serializable {
    private static final long serialVersionUID = 1L;
}
