/*
 * Checks that two events scheduled on one module with delays 3 and 5 each run their own action: a
 * local ModuleBuffer subclass schedules RunningEvents through onTime, and two simulator cycles
 * must run them once each, in that order.
 */
package core;

import static application.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import application.AppSimulator;

import java.util.ArrayList;
import java.util.List;

import modules.ModuleBuffer;

import org.junit.jupiter.api.Test;

class ModuleTest {

	@Test
	void eventsPendingTogetherOnAModuleEachRunTheirOwnAction() {
		AppSimulator app = startApp();
		try {
			List<String> ran = new ArrayList<String>();
			class Timed extends ModuleBuffer {
				void schedule(String name, int delay) {
					onTime(new RunningEvent() {
						@Override
						protected void perform() {
							ran.add(name);
						}
					}, delay);
				}
			}
			Timed module = onEdtGet(Timed::new);
			Simulator simulator = module.getSimulator();
			module.schedule("first", 3);
			module.schedule("second", 5);
			simulator.cycle();
			simulator.cycle();
			assertEquals(List.of("first", "second"), ran);
		} finally {
			close(app);
		}
	}
}
