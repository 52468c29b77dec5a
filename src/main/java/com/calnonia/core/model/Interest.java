package com.calnonia.core.model;

import java.io.Serializable;

public class Interest implements Serializable {
    private static final long serialVersionUID = 1L;
}
