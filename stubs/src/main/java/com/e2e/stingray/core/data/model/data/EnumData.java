// Stand-in for the platform: an enum constant that carries the value a device reports for it.
package com.e2e.stingray.core.data.model.data;

public interface EnumData {

    String getValue();
}
