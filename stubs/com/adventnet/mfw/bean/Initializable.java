// Stand-in for the module framework's bean life-cycle (com.adventnet.mfw.bean.Initializable): BeanUtil
// calls initialize once, right after it creates the bean.
package com.adventnet.mfw.bean;

import com.adventnet.persistence.DataObject;

public interface Initializable {
	void initialize(DataObject configuration) throws Exception;
}
