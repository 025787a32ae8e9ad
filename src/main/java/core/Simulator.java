package core;

import connections.Connection;

import gef.SimulatorController;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

/**
 *
 * El Simulador es el controlador de la simulacion. Maneja la configuracion y los
 * eventos.
 * Es necesario llamar a cycle() para que avance la simulacion.
 */
public final class Simulator {
  
  // El tiempo virtual de la simulacion.
  private long fTime = 0;
  
  // El ElementRegistry me guarda la configuracion del simulador.
  private ElementRegistry fRegistry = null;
  private Object [] aRegistry = null;
  
  // La lista de eventos manejada por el Simulador.
  private SortedSet<SEvent> fEvents = null;

  // Esta lista es usada durante la reevaluacion combinatoria del circuito: Cuando
  // un elemento cambia su estado, se los agrega a la lista. El Simulador luego le pedira
  // a los elementos que evaluen su output, que deberia preprogramar nuevos eventos
  // para este elemento.
  private LinkedList<Element> fModifiedElements = null;

  // referencia al root module del grafo
  private SimulatorController rootModule = null;
  
  /**
   * Connects this simulator to the controller whose connections and modules commitConfig
   * registers.
   */
  public Simulator(SimulatorController rootModule) {
    super();
    this.rootModule = rootModule;
    setRegistry(new ElementRegistry());
    // Without a comparator, the TreeSet orders SEvents by their own compareTo, and two events that
    // compare equal are kept only once. The synchronized wrapper guards each single call only.
    fEvents = Collections.synchronizedSortedSet(new TreeSet());
    fModifiedElements = new LinkedList();
    // Called last, after the event and modified-element lists exist.
    Element.setSimulator(this);
  }
  
  public SimulatorController getRootModule() {
	  return rootModule;
  }

  /**
   *
   * Registra un nuevo elemento en el Registry interno.
   */
  public void addElement(Element e) throws DuplicateElementException {
    // A null element is ignored. A duplicate is rejected by the registry with
    // DuplicateElementException.
    if (e != null) {
      getRegistry().addElement(e);
    }
  }

  /**
   *
   * Retorna el registro interno.
   */
  public ElementRegistry getRegistry() {
    return fRegistry;
  }
  
  public void setRegistry(ElementRegistry er) {
    fRegistry = er;
  }
  
  /**
   *
   * Bloqueo la configuracion creando un array con los elementos contenidos en el
   * registro, ordenados por precedencia.
   */
  public void lockConfig() {   
    // The sorted array fixes the order in which every element is reset and notified. Until the
    // first lock it is null, and the loops below do nothing.
    aRegistry = getRegistry().getConfig();
    Arrays.sort(aRegistry, Element.comparePrecedence());
    // Every lock starts the run again at time 0, with no events and no pending updates.
    reset();
  }
  
  /**
   *
   * Resetea el tiempo, los eventos y los elementos.
   */
  public void reset() {
    fTime = 0L;
    fEvents.clear();
    fModifiedElements.clear();
    if (aRegistry != null) {
      for (int i = 0;i < aRegistry.length;i++) {
	((Element)aRegistry[i]).resetElement();
      }  
    }
  }
  
  /**
   *
   * Cuando empieza la simulacion, se llama a simulationHasStarted() para todos 
   * los elementos para que puedan inicializarse.
   */
  public void simulationHasStarted() {
    if (aRegistry != null) {
      for (int i = 0;i < aRegistry.length;i++) {
	((Element)aRegistry[i]).simulationHasStarted();
      }  
    }
  }
  
  /**
   *
   * Cuando la simulacion se pausa.
   */
  public void simulationHasPaused() {
    if (aRegistry != null) {
      for (int i = 0;i < aRegistry.length;i++) {
	((Element)aRegistry[i]).simulationHasPaused();
      }  
    }
  }
  
  /**
   *
   * Cuando la simulacion se termina.
   */
  public void simulationHasTerminated() {
    if (aRegistry != null) {
      for (int i = 0;i < aRegistry.length;i++) {
	((Element)aRegistry[i]).simulationHasTerminated();
      }  
    }
  }

  /**
   * 
   * Compilo el circuito en forma grafica.
   */
  public void commitConfig() throws DuplicateElementException {
    // The modified-element list is not cleared here; lockConfig clears it through reset().
    fTime = 0L;
    fEvents.clear();
    
    // Mato el registro actual.
    getRegistry().reset();
    setRegistry(new ElementRegistry());
   
    // Paso 1 coloco todos los elements en el simulador.
    commitConfig(rootModule);
        
    // Paso 2 bloqueo la configuracion.
    lockConfig();
  }
  
  /**
   *
   * Registro todas las conexiones y modulos del controlador.
   */
  private void commitConfig(SimulatorController cp) throws DuplicateElementException {

	Enumeration e = null;
	
	// Conexiones.
	e = cp.getConnections();
    while (e.hasMoreElements()) {
      Connection conn = (Connection)(e.nextElement());
      addElement(conn);
    }
    
    // Modulos.
    e = cp.getModules();
    while (e.hasMoreElements()) {
      Module module = (Module)e.nextElement();
      addElement(module);
    }
  }

  /**
   *
   * Retorna el tiempo actual.
   */
  public long getTime() {
    return fTime;
  }
  
  /**
   *
   * Programa un nuevo evento.
   */
  public synchronized void addEvent(int time, int signalValue, Element target) {
    // The time argument is an offset from now. For example, at fTime 100 a delay of 5 schedules
    // the event at 105. notify() wakes a thread blocked in waitForEvents.
    fEvents.add(new SEvent(fTime+time, signalValue, target));
    notify();
  }
  
  /**
   *
   * Si no hay eventos manejados por el simulador espero a que aparezca alguno.
   */
  public synchronized boolean waitForEvents(Runnable wakeMsg) {
    // Blocks at most once and does not loop. Any notify wakes it, including addModifiedElement, so
    // callers must check isEvent() again. Returns true only when interrupted. It does not block
    // while modified elements are pending, since their notify may have come before this call.
    boolean interrup = false;
    
    try {
      if (!isEvent() && fModifiedElements.isEmpty()) {
        // Queued on the Swing thread before this thread blocks.
        SwingUtilities.invokeLater(wakeMsg);
        System.out.println("Waiting");
        wait();
        System.out.println("UpdateSimGui");
      }
    } catch (InterruptedException iex) {
      interrup = true;
    }
    
    return interrup;
  }
  
  /**
   *
   * True si hay algun evento programado.
   */
  public boolean isEvent() {
    // Pending modified elements are not counted here.
    if (fEvents.size() != 0) return true;
    return false;
  }
  
  /**
   *
   * El Simulador avanza un ciclo.
   */
  public void cycle() {
    // Pending combinational updates run first. If any ran, this cycle ends without advancing time,
    // so outputs settle before the next time step.
    if (updateElements()) return;

    // Hago todos los eventos que ocurren en el mismo tiempo.
    if (fEvents.size() != 0) {
      // Time jumps to the earliest event. An event added during dispatch with delay 0 lands at
      // this same time, so the loop below also runs it.
      fTime = ((SEvent)fEvents.first()).getTime();

      // Si hay un evento para la misma hora lo ejecuto. 
      while (fEvents.size() != 0 && ((SEvent)fEvents.first()).getTime() == fTime) {
        SEvent nextEvent = fEvents.first();

        // Se ejecuta el evento.
        try {
          dispatchEvent(nextEvent);
        } catch (UnknownElementException ex) {
          // An event with no target is logged and still removed.
          dbgMsg(ex.toString());
        }
        // The event is removed only after dispatch, so it stays first while its handler runs.
        fEvents.remove(nextEvent);
      }
    }
    
    // Otra vez los elementos.
    updateElements();
    Thread.yield();
  }
  
  /**
   *
   * Takes all elements that have changed and (re)evaluates the value of their outputs.
   * Returns true if any element was updated.
   */
  private synchronized boolean updateElements() {
    boolean elementsUpdated = false;
    
    // Elements added again during updateCheck are handled in this same loop. A
    // NoSuchElementException is swallowed.
    while (!fModifiedElements.isEmpty()) {
      try {
        Element element;
        
        // Saco el elemento de la lista y reevaluo su output
        element = fModifiedElements.removeFirst();
        elementsUpdated = true;
        
        // Actualizo el output del elemento.
        element.updateCheck();
      } catch (SException ex) {
        dbgErrorMsg("Update elements: " + ex.toString());
      } catch (NoSuchElementException ex) {
      }
    }
    
    return elementsUpdated;
  }
  
  /**
   *
   * Ejecuta el evento ev.
   */
  private void dispatchEvent(SEvent ev) throws UnknownElementException {
    Element element = ev.getElement();
    
    if (element == null) {
      throw new UnknownElementException("");
    }
    
    element.handleEvent(ev.getSignalValue());
  }
  
  private IMessager fMessager = null;
  
  public void setMessager(IMessager mgr) {
    fMessager = mgr;
  }
  
  public void dbgMsg(String s) {
    s = "Time: " + fTime + ":" + s;
    
    if (fMessager == null)
      System.out.println("> " + s);
    else
      fMessager.dbgMsg("+ " + s);
  }
  
  public void dbgErrorMsg(String s) {
    s = "Time: " + fTime + ":" + s;
    
    if (fMessager == null)
      System.out.println("> " + s);
    else
      fMessager.dbgErrorMsg(s);
  }
  
  /**
   *
   * Genero un DefaultListModel con los eventos actuales manejados por
   * el Simulador.
   */
  public DefaultListModel<SEvent> getEventListModel() {
    DefaultListModel<SEvent> x = new DefaultListModel<SEvent>();
    // Copies the events into an array, so later changes to the event set do not show up in the
    // list model.
    SEvent[] eventsArray = (SEvent[])fEvents.toArray(new SEvent[fEvents.size()]);
  
    for (SEvent event : eventsArray) {
      x.addElement(event);
    }
    
    return x;
  }
  
  /**
   *
   * Agrego un elemento a la lista de los elementos en los cuales se hizo un llamado
   * a Element.update() pero aun no ha sido actualizado.
   */
  public synchronized void addModifiedElement(Element elem) {
    // Each element appears at most once. notify() runs even when the element is already queued.
    if (!fModifiedElements.contains(elem)) {
      fModifiedElements.add(elem);
    }

    notify();
  }
  
  /**
   * 
   * Saco un elemento elem de la lista de los elementos en los cuales se hizo un llamado
   * a Element.update() pero aun no ha sido actualizado.
   */
  public synchronized void removeModifiedElement(Element elem) {
    fModifiedElements.remove(elem);
  }
}
