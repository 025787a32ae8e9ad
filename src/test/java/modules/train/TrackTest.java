/*
 * Steps a Track in time and checks two behaviours: how a train's speed moves toward its target
 * with and without physics, and which forward sensors a train leaving the siding reaches. Both
 * tests read and set public fields of Track and Train directly.
 */
package modules.train;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TrackTest {

	@Test
	void withPhysicsATrainGathersSpeedGraduallyAndWithoutAtOnce() throws Exception {
		Track track = new Track();
		Train train = track.trains.get(0);
		train.targetSpeed = -120;
		track.physics = true;
		track.step(0.5);
		// Half a second gives -30, so with physics the speed changes by 60 per second toward -120;
		// with physics off, one step reaches the target.
		assertEquals(-30, train.speed, 1e-9);
		track.physics = false;
		track.step(0.1);
		assertEquals(-120, train.speed, 1e-9);
	}

	@Test
	void aTrainLeavingTheSidingPassesTheSwitchSetToTheMainLine() throws Exception {
		Track track = new Track();
		track.trains.get(1).targetSpeed = 120;
		List<Integer> reached = new ArrayList<Integer>();
		// Runs at most 100 steps of 0.1 s and stops early once sensor 6 fires. The queue is
		// drained each step so that no event is counted twice.
		for (int i = 0; i < 100 && !reached.contains(6); i++) {
			track.step(0.1);
			while (track.sensorEventQueue.hasElements()) {
				SensorEvent event = track.sensorEventQueue.dequeue();
				if (!event.wasRemoved() && event.isForwardSensor())
					reached.add(event.getSensorId());
			}
		}
		// switch 1 is at its first position, the main line: the train goes on through it
		assertEquals(0, track.elements.get(1).position);
		assertEquals(List.of(6), reached);
	}
}
