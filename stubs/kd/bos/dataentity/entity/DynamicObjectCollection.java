// Stand-in for the host ERP platform's list of data rows; no registry serves it.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
