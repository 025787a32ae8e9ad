package cynoTor;

import core.ModuleWithToolBar;
import core.RunningEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import modules.ModuleElevator;

/**
 * Window of a 4-floor elevator driven through the pins of ModuleElevator.
 * <p>
 * The module sends the word of its inputs: bit 0 door open, bits 1-6 call button lights, bits 8-11
 * cabin button lights, bits 12-13 motor (1 up, 2 down, otherwise stopped) and bits 14-15 the level
 * shown in the cabin. This window drives the module's outputs with setOutState: bits 1-6 are the
 * call buttons (floor 0 up, floor 1 down, floor 1 up, floor 2 down, floor 2 up, floor 3 down, the
 * same bits as their lights), bits 8-11 the cabin buttons of floors 0-3 (the bits of their lights)
 * and bits 12-15 the floor sensors of floors 0-3, on while the cabin is level with that floor.
 * <p>
 * While the module runs and the motor is on, the cabin leaves its floor after the module's
 * resetDelayedSensor delay and reaches the next one after its setDelayedSensor delay. Opening the
 * door starts the module's real-time clock and closing it stops it. STOP drives the STOP pin.
 */
public class SimGuiElevator extends SimGuiModuleToolBar {

    private static final int N_FLOORS = 4;
    private static final int FLOOR_HEIGHT = 70;
    /** How long the cabin takes to leave a floor and to reach the next one: the module's delays */
    private static final int LEAVE_MILLIS = 1000;
    private static final int ARRIVE_MILLIS = 3000;
    private static final int CALL_BUTTONS_SHIFT = 1;
    private static final int CABIN_BUTTONS_SHIFT = 8;
    private static final int SENSORS_SHIFT = 12;
    private static final Color LIGHT_ON = Color.YELLOW;

    // last word sent by the module
    private int word;
    // cabin position in half floors: even is level with floor position/2, odd is between floors
    private int position;
    // the pending move of the cabin and its direction (+1 up, -1 down)
    private CabinEvent pendingMove;
    // cabin drawing: position in floors, and the part of a move being drawn
    private double drawnFloor;
    private double moveFromFloor;
    private double moveToFloor;
    private long moveStart;
    private int moveMillis;
    private Timer animationTimer;

    private AbstractButton[] callButtons;
    private AbstractButton[] cabinButtons;
    private JToggleButton stopButton;
    private JLabel levelLabel;
    private JLabel motorLabel;
    private ShaftPanel shaftPanel;

    public SimGuiElevator(ModuleElevator module) {
        super(module);
        clearElevator();
    }

    @Override
    public ModuleElevator getBaseModule() {
        return (ModuleElevator) super.getBaseModule();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        setResizable(false);

        // call buttons, one row per floor, from the top floor down
        callButtons = new AbstractButton[6];
        JPanel callPanel = new JPanel(new GridLayout(N_FLOORS, 1));
        for (int floor = N_FLOORS - 1; floor >= 0; floor--) {
            JPanel row = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, FLOOR_HEIGHT / 2 - 12));
            row.add(new JLabel("Floor " + floor));
            // floor f has its down button at bit 2f and its up button at bit 2f+1 (1-6 in all)
            if (floor > 0) {
                row.add(callButtons[2 * floor - 1] = newButton("\u25BC", CALL_BUTTONS_SHIFT + 2 * floor - 1));
            }
            if (floor < N_FLOORS - 1) {
                row.add(callButtons[2 * floor] = newButton("\u25B2", CALL_BUTTONS_SHIFT + 2 * floor));
            }
            callPanel.add(row);
        }

        shaftPanel = new ShaftPanel();

        // cabin panel: level, motor, a button per floor and STOP
        JPanel cabinPanel = new JPanel(new BorderLayout(0, 6));
        cabinPanel.setBorder(BorderFactory.createTitledBorder("Cabin"));
        levelLabel = new JLabel("0", SwingConstants.CENTER);
        levelLabel.setFont(levelLabel.getFont().deriveFont(Font.BOLD, 24f));
        motorLabel = new JLabel(" ", SwingConstants.CENTER);
        JPanel displayPanel = new JPanel(new GridLayout(2, 1));
        displayPanel.add(levelLabel);
        displayPanel.add(motorLabel);
        cabinPanel.add(displayPanel, BorderLayout.PAGE_START);
        cabinButtons = new AbstractButton[N_FLOORS];
        JPanel cabinButtonsPanel = new JPanel(new GridLayout(N_FLOORS, 1, 0, 4));
        for (int floor = N_FLOORS - 1; floor >= 0; floor--) {
            cabinButtonsPanel.add(cabinButtons[floor] = newButton(Integer.toString(floor), CABIN_BUTTONS_SHIFT + floor));
        }
        cabinPanel.add(cabinButtonsPanel, BorderLayout.CENTER);
        stopButton = new JToggleButton("STOP");
        stopButton.setFocusPainted(false);
        stopButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                getBaseModule().stopElevator(stopButton.isSelected());
            }
        });
        cabinPanel.add(stopButton, BorderLayout.PAGE_END);

        JPanel elevatorPanel = new JPanel(new BorderLayout(8, 0));
        elevatorPanel.add(callPanel, BorderLayout.LINE_START);
        elevatorPanel.add(shaftPanel, BorderLayout.CENTER);
        elevatorPanel.add(cabinPanel, BorderLayout.LINE_END);
        getMainPanel().addComponent(elevatorPanel);

        // redraws the moving cabin every clock period of the module
        animationTimer = new Timer(getBaseModule().getClockPeriod(), new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                drawnFloor = moveFromFloor + (moveToFloor - moveFromFloor)
                        * Math.min(1.0, (System.currentTimeMillis() - moveStart) / (double) moveMillis);
                shaftPanel.repaint();
            }
        });
    }

    /**
     * A button that holds its bit of the module's output state while it is pressed.
     */
    private AbstractButton newButton(String text, final int bit) {
        final JButton button = new JButton(text);
        button.setFocusPainted(false);
        final ButtonModel model = button.getModel();
        model.addChangeListener(new ChangeListener() {
            private boolean pressed = false;

            @Override
            public void stateChanged(ChangeEvent evt) {
                if (model.isPressed() == pressed) return;
                pressed = model.isPressed();
                ModuleElevator module = getBaseModule();
                if (pressed)
                    module.setOutState(module.getOutState() | (1 << bit));
                else
                    module.setOutState(module.getOutState() & ~(1 << bit));
            }
        });
        return button;
    }

    /**
     * The cabin goes back to floor 0 with the door closed and all lights off; its sensor is on.
     */
    private void clearElevator() {
        stopMove();
        word = 0;
        position = 0;
        drawnFloor = 0;
        stopButton.setSelected(false);
        getBaseModule().setOutState(0);
        showWord();
        showSensors();
    }

    /**
     * RESET went to 0: the elevator is cleared.
     */
    public void clear() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                clearElevator();
            }
        });
    }

    @Override
    public void reset() {
        super.reset();
        clearElevator();
    }

    @Override
    public void updateGui() {
        showWord();
        super.updateGui();
    }

    @Override
    public void moduleHasChangedStatus(ModuleWithToolBar.ModuleStatus status) {
        super.moduleHasChangedStatus(status);
        // the cabin moves only while the module runs
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                followMotor();
            }
        });
    }

    /**
     * Carries a word of the module to this window, on the Swing thread.
     */
    class UpdateMsg extends RunningEvent {

        int data;

        public UpdateMsg(int data) {
            this.data = data;
        }

        @Override
        public void execute() {
            SwingUtilities.invokeLater(this);
        }

        @Override
        protected void perform() {
            int oldWord = word;
            word = data;
            // opening the door starts the module's real-time clock, closing it stops the clock
            if ((word & 1) != (oldWord & 1)) {
                if ((word & 1) == 1)
                    getBaseModule().startRTClock();
                else
                    getBaseModule().stopRTClock();
            }
            showWord();
            followMotor();
        }
    }

    public RunningEvent getUpdateMsg(int word) {
        return new UpdateMsg(word);
    }

    /**
     * One part of a move of the cabin: leaving a floor or reaching the next one. It is run by the
     * module's alarm, on the Swing thread.
     */
    class CabinEvent extends RunningEvent {

        int direction;

        public CabinEvent(int direction) {
            this.direction = direction;
        }

        @Override
        public void execute() {
            SwingUtilities.invokeLater(this);
        }

        @Override
        protected void perform() {
            pendingMove = null;
            moveCabin(direction);
            followMotor();
        }
    }

    /**
     * @return +1 when the motor goes up, -1 when it goes down, 0 when it is stopped
     */
    private int getMotorDirection() {
        switch ((word >> 12) & 3) {
            case 1: return 1;
            case 2: return -1;
            default: return 0;
        }
    }

    /**
     * Starts the next part of a move when the module runs and the motor is on; a move in another
     * direction, or while the module does not run, is dropped where the cabin is.
     */
    private void followMotor() {
        int direction = getMotorDirection();
        boolean running = getBaseModule().isRunning();
        if (pendingMove != null) {
            if (running && pendingMove.direction == direction) return;
            stopMove();
        }
        // the top and the bottom floors stop the cabin
        if (!running || direction == 0 || position + direction < 0 || position + direction > 2 * (N_FLOORS - 1))
            return;
        pendingMove = new CabinEvent(direction);
        moveFromFloor = drawnFloor;
        moveStart = System.currentTimeMillis();
        if (position % 2 == 0) {
            moveToFloor = position / 2 + direction / 4.0;
            moveMillis = LEAVE_MILLIS;
            getBaseModule().resetDelayedSensor(pendingMove);
        } else {
            moveToFloor = (position + direction) / 2;
            moveMillis = ARRIVE_MILLIS;
            getBaseModule().setDelayedSensor(pendingMove);
        }
        animationTimer.setDelay(getBaseModule().getClockPeriod());
        animationTimer.start();
    }

    private void stopMove() {
        if (pendingMove != null) {
            pendingMove.disable();
            pendingMove = null;
        }
        animationTimer.stop();
    }

    /**
     * The cabin leaves its floor or reaches the next one at once.
     */
    private void moveCabin(int direction) {
        animationTimer.stop();
        position += direction;
        drawnFloor = position % 2 == 0 ? position / 2 : (position - direction) / 2 + direction / 4.0;
        showSensors();
        shaftPanel.repaint();
    }

    /**
     * Drives the floor sensors: only the floor the cabin is level with is on.
     */
    private void showSensors() {
        int state = getBaseModule().getOutState() & ~(0xF << SENSORS_SHIFT);
        if (position % 2 == 0)
            state |= 1 << (SENSORS_SHIFT + position / 2);
        getBaseModule().setOutState(state);
    }

    /**
     * Shows the lights, level and motor of the last word.
     */
    private void showWord() {
        for (int i = 0; i < callButtons.length; i++)
            callButtons[i].setBackground(((word >> (CALL_BUTTONS_SHIFT + i)) & 1) == 1 ? LIGHT_ON : null);
        for (int i = 0; i < cabinButtons.length; i++)
            cabinButtons[i].setBackground(((word >> (CABIN_BUTTONS_SHIFT + i)) & 1) == 1 ? LIGHT_ON : null);
        levelLabel.setText(Integer.toString((word >> 14) & 3));
        int direction = getMotorDirection();
        motorLabel.setText(direction > 0 ? "\u25B2" : direction < 0 ? "\u25BC" : "-");
        shaftPanel.repaint();
    }

    @Override
    protected void bStartActionPerformed(ActionEvent evt) {
        getBaseModule().run();
    }

    @Override
    protected void bPauseActionPerformed(ActionEvent evt) {
        getBaseModule().pause();
    }

    /**
     * The module pauses and the cabin does the next part of its move at once.
     */
    @Override
    protected void bStepActionPerformed(ActionEvent evt) {
        getBaseModule().step();
        stopMove();
        int direction = getMotorDirection();
        if (direction != 0 && position + direction >= 0 && position + direction <= 2 * (N_FLOORS - 1))
            moveCabin(direction);
    }

    @Override
    protected void bTerminateActionPerformed(ActionEvent evt) {
        getBaseModule().terminate();
    }

    /**
     * The shaft: floors, their sensors and the cabin with its door.
     */
    private class ShaftPanel extends JPanel {

        ShaftPanel() {
            setPreferredSize(new Dimension(110, N_FLOORS * FLOOR_HEIGHT));
            setBackground(Color.LIGHT_GRAY);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            int height = getHeight();
            for (int floor = 0; floor < N_FLOORS; floor++) {
                int y = height - floor * FLOOR_HEIGHT - 1;
                g.setColor(Color.DARK_GRAY);
                g.drawLine(0, y, getWidth(), y);
                // sensor of the floor
                g.setColor(position == 2 * floor ? Color.GREEN : Color.GRAY);
                g.fillOval(getWidth() - 16, y - 14, 10, 10);
            }
            // cabin
            int cabinWidth = 60;
            int cabinHeight = FLOOR_HEIGHT - 8;
            int x = 14;
            int y = height - 1 - (int) Math.round(drawnFloor * FLOOR_HEIGHT) - cabinHeight;
            g.setColor(Color.WHITE);
            g.fillRect(x, y, cabinWidth, cabinHeight);
            // door: two leaves, slid to the sides when open
            int leafWidth = (word & 1) == 1 ? 6 : cabinWidth / 2;
            g.setColor(Color.GRAY);
            g.fillRect(x, y, leafWidth, cabinHeight);
            g.fillRect(x + cabinWidth - leafWidth, y, leafWidth, cabinHeight);
            g.setColor(Color.BLACK);
            g.drawRect(x, y, cabinWidth, cabinHeight);
            g.drawLine(x + leafWidth, y, x + leafWidth, y + cabinHeight);
            g.drawLine(x + cabinWidth - leafWidth, y, x + cabinWidth - leafWidth, y + cabinHeight);
        }
    }
}
