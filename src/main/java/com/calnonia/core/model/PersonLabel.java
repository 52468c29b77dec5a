package com.calnonia.core.model;

import java.io.Serializable;

public class PersonLabel implements Serializable {
    private static final long serialVersionUID = 1L;
}
