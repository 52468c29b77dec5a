package com.calnonia.core.model;

public interface ListItem {
}
